package base.common.app.request.log;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** Sends one line of the app's log to the server (a pay link's log, a playback problem). */
public class LogRequest extends ApiRequest {

    public LogRequest(Context context, String log) {
        super(context, "/log", "log", log);
        post();
    }
}
