package com.talrizo.core.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import app.config.AppConfig;

import com.talrizo.core.app.AppInfo;

/**
 * Base of the app's navigator: the steps around opening the player, leaving for the exit screen
 * and a session the server no longer accepts.
 */
public class BaseNavigator {

    /** Set once the app's data was first loaded in this process. */
    public static boolean initialized;

    /** Other apps' sound stops before a video starts. */
    public static void prepareVideoPlayer(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * The exit screen is opening over this activity: every other screen closes, this one stays, so
     * the exit screen's cancel comes back to it (its confirm finishes all).
     */
    public static void finishForExit(Activity activity) {
        AppInfo.getInstance().finishActivities(activity);
    }

    /** The server refused the token: the session ends here; the screen in front then reacts. */
    public static void handleTokenInvalid(Context context) {
        AppConfig.getInstance().clearSession(context);
    }
}
