package app.core.base.net;

import android.content.Context;

import app.store.largefile.BaseRequest;

/**
 * A request that fetches a file: its answer is no API response, so the session check skips it.
 */
public abstract class DownloadRequest extends BaseRequest {

    public DownloadRequest(Context context) {
        super(context);
    }
}
