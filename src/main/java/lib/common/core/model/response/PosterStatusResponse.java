/*
 * A server answer carrying one boolean, read through isResult.
 */
package lib.common.core.model.response;

import shared.core.base.model.response.ApiResponse;

public class PosterStatusResponse extends ApiResponse {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
