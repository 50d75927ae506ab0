package app.core.base.manager.app;

import android.content.Context;

import app.model.ApiServerInfo;

import com.pelvadex.tv.common.R;
import com.talrizo.core.util.PrefUtils;

/**
 * The server the app talks to. Its address is the string resource api_server unless the
 * preference KEYSP_API_SERVER overrides it (runs and tests point it at the server stand-in); the
 * same server serves the images.
 */
public class AppManager {

    public static final String KEYSP_API_SERVER = "KEYSP_API_SERVER";

    private static final AppManager instance = new AppManager();

    private ApiServerInfo server;

    public static AppManager getInstance() {
        return instance;
    }

    /** Reads the server address again, so a changed preference takes effect. */
    public void init(Context context) {
        String url = PrefUtils.getPreferences(context).getString(KEYSP_API_SERVER, context.getString(R.string.api_server));
        ApiServerInfo info = new ApiServerInfo();
        info.setApiHost(url);
        info.setImageHost(url);
        server = info;
    }

    public ApiServerInfo getServer() {
        return server;
    }
}
