package lib.core.base.bean;

import java.util.Date;

/**
 * The user bean: id, name, avatar, gender, role and the end of the VIP membership (failureTime,
 * milliseconds; 0 for none).
 */
public class UserRoleHelper {

    private long id;
    private String username;
    private String avatar;
    private int gender;
    private String role;
    private long failureTime;

    public static boolean isAdmin(UserRoleHelper user) {
        return user != null && "admin".equals(user.role);
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public Date getFailureTime() {
        return new Date(failureTime);
    }
}
