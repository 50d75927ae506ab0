package app.core.base.request.meditation;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** The meditation sessions of a comma list of ids. */
public class MeditationRequest extends ApiRequest {

    public MeditationRequest(Context context, String ids) {
        super(context, "/meditation/query", "ids", ids);
    }
}
