package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import lib.core.base.bean.UserRoleHelper;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.AppHost;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The session and user singleton: the signed-in user with the session token (kept in the one
 * preferences file), the VIP state read off the user, and the player settings.
 */
public class AppConfig {

    private static final String KEYSP_USER_TOKEN = "KEYSP_USER_TOKEN";
    private static final String KEYSP_CURRENT_USER = "KEYSP_CURRENT_USER";
    private static final String KEYSP_DEFAULT_PLAYER = "KEYSP_DEFAULT_PLAYER";
    private static final String KEYSP_HD_ENABLED = "KEYSP_HD_ENABLED";

    private static final AppConfig instance = new AppConfig();

    private Context context;
    private String token;
    private UserRoleHelper user;
    private boolean defaultPlayer = true;
    private boolean hdEnabled;

    public static AppConfig getInstance() {
        return instance;
    }

    /** Reads the stored session and settings. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = PrefUtils.getPreferences(context);
        token = prefs.getString(KEYSP_USER_TOKEN, null);
        user = JsonUtils.fromJsonString(prefs.getString(KEYSP_CURRENT_USER, null), UserRoleHelper.class);
        defaultPlayer = prefs.getBoolean(KEYSP_DEFAULT_PLAYER, true);
        hdEnabled = prefs.getBoolean(KEYSP_HD_ENABLED, false);
    }

    /** Reads the session unless it was read before (or always, with reload), then refreshes the user from the server. */
    public void startUp(Context context, boolean reload, HttpExecutor.ActionListener<ApiResponse> listener) {
        if (reload || this.context == null) {
            init(context);
        }
        if (isLoggedIn()) {
            checkVip(context, listener);
        }
    }

    /** Asks the server for the current user, whose VIP end may have moved, and keeps it. */
    public void checkVip(Context context, final HttpExecutor.ActionListener<ApiResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/user/info"), TvLoginResponse.class, new HttpExecutor.ActionListener<TvLoginResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, TvLoginResponse content) {
                if (ApiResponse.isSuccess(content) && isLoggedIn()) {
                    saveSession(token, content.getUser());
                }
                if (listener != null) {
                    listener.actionFinished(request, response, content);
                }
            }
        });
    }

    /** A login gave this session: it is kept until clearSession. */
    public synchronized void saveSession(String token, UserRoleHelper user) {
        this.token = token;
        this.user = user;
        PrefUtils.getPreferences(context).edit().putString(KEYSP_USER_TOKEN, token)
                .putString(KEYSP_CURRENT_USER, JsonUtils.toJson(user)).commit();
    }

    public synchronized void clearSession(Context context) {
        token = null;
        user = null;
        PrefUtils.getPreferences(context).edit().remove(KEYSP_USER_TOKEN).remove(KEYSP_CURRENT_USER).commit();
    }

    /** Drops the settings bound to the user's membership: HD is for VIP users. */
    public void clearLocalData() {
        setHdEnabled(false);
    }

    public boolean isLoggedIn() {
        return token != null && user != null;
    }

    public boolean isVip() {
        return user != null && user.getFailureTime().getTime() > System.currentTimeMillis();
    }

    public UserRoleHelper getCurrentUser() {
        return user;
    }

    /** The user, whose failureTime is the end of the membership. */
    public UserRoleHelper getVipInfo() {
        return user;
    }

    /** The membership for web pages: whether it runs and its end in milliseconds. */
    public Map<String, Object> getPayMember() {
        Map<String, Object> member = new HashMap<String, Object>();
        member.put("vip", isVip());
        member.put("failureTime", user == null ? 0 : user.getFailureTime().getTime());
        return member;
    }

    public long getUserId() {
        return user == null ? 0 : user.getId();
    }

    public String getUserToken() {
        return token;
    }

    public String getUserInfoJson() {
        return user == null ? null : JsonUtils.toJson(user);
    }

    /** The system player (true) or the ijk one. */
    public boolean isDefaultPlayer() {
        return defaultPlayer;
    }

    public void setDefaultPlayer(boolean defaultPlayer) {
        this.defaultPlayer = defaultPlayer;
        PrefUtils.getPreferences(context).edit().putBoolean(KEYSP_DEFAULT_PLAYER, defaultPlayer).commit();
    }

    public boolean isHdEnabled() {
        return hdEnabled;
    }

    public void setHdEnabled(boolean hdEnabled) {
        this.hdEnabled = hdEnabled;
        PrefUtils.getPreferences(context).edit().putBoolean(KEYSP_HD_ENABLED, hdEnabled).commit();
    }

    /** No setting of this app asks for the larger image sizes. */
    public boolean isHighQuality() {
        return false;
    }

    /** A stalled video is reported, so the player can react. */
    public boolean isVideoErrorReportEnabled() {
        return true;
    }

    /** As this build's AppHost says. */
    public boolean isPayEnabled() {
        Context app = AppInfo.getInstance().getContext();
        return !(app instanceof AppHost) || ((AppHost) app).isPayEnabled();
    }
}
