package lib.common.core.api.request.poster;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** The share posters of the check-in screen. */
public class QuerySharePostersRequest extends ApiRequest {

    public QuerySharePostersRequest(Context context) {
        super(context, "/poster/list");
    }
}
