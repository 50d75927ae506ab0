package app.protocol.request.config;

import android.content.Context;

import app.store.largefile.ApiRequest;

/**
 * Asks the app server for the system config. The server address comes from the app's setting
 * (AppManager): the fixed IP and host that the caller passes are never dialled.
 */
public class ConfigUpdateRequest extends ApiRequest {

    public ConfigUpdateRequest(Context context, String ip, String host) {
        super(context, "/config/system");
    }
}
