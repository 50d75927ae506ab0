/*
 * Server answer that carries one other user's follow state, read through getUserState.
 */
package base.common.app.bean.response;

import base.common.app.bean.UserState;
import shared.core.base.model.response.ApiResponse;

public class UserStateResponse extends ApiResponse {

    private UserState userState;

    public UserState getUserState() {
        return userState;
    }
}
