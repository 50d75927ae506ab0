package base.common.app.request.log;

import android.content.Context;

import app.store.largefile.ApiRequest;

/**
 * Reports a page's "log" value (e.g. the source of a pay link) to the server.
 */
public class LogRequest extends ApiRequest {

    public LogRequest(Context context, String log) {
        super(context, "/log", "log", log);
    }
}
