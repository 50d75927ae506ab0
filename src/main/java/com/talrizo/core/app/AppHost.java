package com.talrizo.core.app;

/**
 * The application's description of this build, implemented by the Application class and read
 * through AppInfo.
 */
public interface AppHost {

    /** The channel codes; CHANNELS[1] is this build's channel. */
    String[] CHANNELS = AppConstants.CHANNELS;

    String getVersionName();

    String getChannelCode();

    boolean isDebugMode();

    String getAppKey();

    boolean isPayEnabled();

    boolean isLoginEnabled();

    boolean userServerToAuth();
}
