package app.core.base.net;

import android.content.Context;

import app.store.largefile.BaseRequest;

/**
 * A request that sends a file: its answer is no API response, so the session check skips it.
 */
public abstract class UploadRequest extends BaseRequest {

    public UploadRequest(Context context) {
        super(context);
    }
}
