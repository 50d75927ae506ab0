package lib.core.base.model.response;

import shared.core.base.model.response.ApiResponse;

/**
 * The answer to a QR login request: the URL of the QR code image to show.
 */
public class QrCodeResponse extends ApiResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
