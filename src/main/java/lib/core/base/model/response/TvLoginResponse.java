package lib.core.base.model.response;

import lib.core.base.bean.UserRoleHelper;
import shared.core.base.model.response.ApiResponse;

/**
 * The answer to a login: the session token and the user (a registration or a user lookup gives
 * the user alone).
 */
public class TvLoginResponse extends ApiResponse {

    private String token;
    private UserRoleHelper user;

    public String getToken() {
        return token;
    }

    public UserRoleHelper getUser() {
        return user;
    }
}
