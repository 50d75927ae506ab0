package base.common.app.bean;

/**
 * Another user as the signed-in one sees them: whether they are followed.
 */
public class UserState {

    private long id;
    private boolean followed;

    public long getId() {
        return id;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
