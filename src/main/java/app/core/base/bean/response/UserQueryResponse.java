/*
 * An API answer that carries a list of users, each in the UserRoleHelper form the session also
 * keeps.
 */
package app.core.base.bean.response;

import java.util.List;

import lib.core.base.bean.UserRoleHelper;
import shared.core.base.model.response.ApiResponse;

public class UserQueryResponse extends ApiResponse {

    private List<UserRoleHelper> users;

    public List<UserRoleHelper> getUsers() {
        return users;
    }
}
