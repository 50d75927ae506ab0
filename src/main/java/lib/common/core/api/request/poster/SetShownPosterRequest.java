package lib.common.core.api.request.poster;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** Tells the server which poster this TV shows, for the training it shares. */
public class SetShownPosterRequest extends ApiRequest {

    public SetShownPosterRequest(Context context, String shareUrl, int programId, int videoId, Integer posterId) {
        super(context, "/poster/shown", "shareUrl", shareUrl, "programId", String.valueOf(programId), "videoId", String.valueOf(videoId),
                "posterId", posterId == null ? null : posterId.toString());
        post();
    }
}
