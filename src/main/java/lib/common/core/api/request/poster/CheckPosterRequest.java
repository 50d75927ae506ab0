package lib.common.core.api.request.poster;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** Whether the poster this TV shows was opened on a phone. */
public class CheckPosterRequest extends ApiRequest {

    public CheckPosterRequest(Context context) {
        super(context, "/poster/check");
    }
}
