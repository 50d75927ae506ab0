package com.talrizo.core.app;

/**
 * Constants shared by the app and the core library.
 */
public class AppConstants {

    /**
     * Channel codes. [1] is this build's channel: a code that no TV vendor's payment channel
     * claims, so PaymentChannelManager picks the generic QR payment. [2] and [3] are the two
     * special channels (watermark, no TV privileges); [3] is the MiLight one.
     */
    public static final String[] CHANNELS = {"tv_yoga", "tv_yoga_common", "tv_yoga_mi", "tv_yoga_mi_light"};
}
