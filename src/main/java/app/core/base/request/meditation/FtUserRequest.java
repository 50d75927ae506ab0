package app.core.base.request.meditation;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** Reports the user's index and points to the user server (whose address the caller sets). */
public class FtUserRequest extends ApiRequest {

    public FtUserRequest(Context context, int index, int points) {
        super(context, "", "index", String.valueOf(index), "points", String.valueOf(points));
    }
}
