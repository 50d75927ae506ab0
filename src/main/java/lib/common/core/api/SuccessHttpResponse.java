package lib.common.core.api;

import app.store.largefile.HttpResponse;

/** An HTTP 200 for an answer that came from a cache instead of the server. */
public class SuccessHttpResponse extends HttpResponse {

    public SuccessHttpResponse() {
        statusCode = 200;
    }
}
