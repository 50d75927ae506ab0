package app.core.base.bean.response;

import shared.core.base.model.response.ApiResponse;

/**
 * Whether the user bought a program that is sold separately.
 */
public class ProgramPurchaseResponse extends ApiResponse {

    private boolean purchased;

    public static boolean isPurchased(ProgramPurchaseResponse response) {
        return isSuccess(response) && response.purchased;
    }
}
