/*
 * Picks one payment channel implementation for the build's channel code and answers questions
 * about which distribution channel the app runs under. getInstance builds the only instance
 * lazily. Its constructor reads the channel code from AppInfo once and maps it to a class name;
 * the generic QR class is used when SystemConfigManager hides TV channel payment or when no code
 * matches. It then loads that class by reflection, falls back to FakePaymentChannel, and calls
 * initConfig on the result. The boolean checks compare the stored code with fixed strings,
 * re-reading it from AppInfo while it is empty, and several checks are made by combining others.
 */
package com.pelvadex.tv.app;

import android.text.TextUtils;

import com.talrizo.core.app.AppInfo;

import app.config.SystemConfigManager;
import com.pelvadex.tv.module.billing.pay.MemberPayHelper;

public class PaymentChannelManager {

    /**
     * Created by the first getInstance call and kept from then on; nothing in this class resets
     * it.
     */
    private static PaymentChannelManager instance;

    /**
     * Set once in the constructor and non-null afterwards, because any failure to get a
     * PaymentChannel ends in FakePaymentChannel.
     */
    private PaymentChannel paymentChannel;
    /**
     * Holds whatever AppInfo returned, which may be null or empty; in that case each channel check
     * below reads it again.
     */
    private String channelCode = null;
    /**
     * True only when the chosen class name is the generic QR one. It is decided from the name, not
     * from the object actually created.
     */
    private boolean standardChannel;

    private PaymentChannelManager() {

        channelCode = AppInfo.getInstance().getChannel();

        String className = null;
        // When the config hides TV channel payment, every channel code gets the generic QR class
        // and the vendor table below is skipped.
        if(!SystemConfigManager.getInstance().isHideTvChannelPayment()) {
            // Each code maps to one vendor class. A null code fails every equals check and falls
            // through to the final else.
            if ("tv_yoga_ali".equals(channelCode)) {
                className = "com.pelvadex.tv.app.AliPaymentChannel";
            } else if ("tv_yoga_huawei".equals(channelCode)) {
                className = "com.pelvadex.tv.app.HuaweiPaymentChannel";
            } else if ("tv_yoga_leshi".equals(channelCode)) {
                className = "com.pelvadex.tv.app.LetvPaymentChannel";
            } else if ("tv_yoga_mi".equals(channelCode) || "tv_yoga_mi_light".equals(channelCode)) {
                className = "com.pelvadex.tv.app.MiPaymentChannel";
            } else if ("tv_yoga_qianxun".equals(channelCode)) {
                className = "com.pelvadex.tv.app.QianxunPaymentChannel";

            } else if ("tv_yoga_domy".equals(channelCode)) {
                className = "com.pelvadex.tv.app.DomyPaymentChannel";
            } else if ("tv_yoga_kukai".equals(channelCode)) {
                className = "com.pelvadex.tv.app.CoocaaPaymentChannel";
            } else if ("tv_yoga_haixin".equals(channelCode)) {
                className = "com.pelvadex.tv.app.HisensePaymentChannel";
            } else if ("tv_yoga_dangbei".equals(channelCode)
                    || "DB_baofeng_pay".equals(channelCode)
                    || "DB_sony_pay".equals(channelCode)
                    || "DB_konka_pay".equals(channelCode)
                    || "DB_coocaa_pay".equals(channelCode)
                    || "DB_pptv".equals(channelCode)
                    || "DB_mangguo".equals(channelCode)
                    || "DB_baidu".equals(channelCode)
                    ) {
                // This group of codes has to match the list in isDangbeiChannel, or the Dangbei
                // checks and the chosen payment class would disagree.
                className = "com.pelvadex.tv.app.DangbeiPaymentChannel";
            } else if ("tv_yoga_dangbei2".equals(channelCode)) {
                className = "com.pelvadex.tv.app.Dangbei2PaymentChannel";
            } else if ("tv_yoga_tvhuan".equals(channelCode)) {
                className = "com.pelvadex.tv.app.HuanPaymentChannel";
            } else if ("tv_yoga_shafa".equals(channelCode)) {
                className = "com.pelvadex.tv.app.ShafaPaymentChannel";
            } else if ("tv_yoga_konka".equals(channelCode)) {
                className = "com.pelvadex.tv.app.KonkaPaymentChannel";
            } else if ("tv_yoga_wskj".equals(channelCode)) {
                className = "com.pelvadex.tv.app.WsPaymentChannel";
            } else if ("tv_yoga_jsdx".equals(channelCode)) {
                className = "com.pelvadex.tv.app.YuemePaymentChannel";
            } else if ("tv_yoga_lenovo".equals(channelCode)) {
                className = "com.pelvadex.tv.app.LenovoPaymentChannel";
            } else if ("tv_yoga_bestv".equals(channelCode)) {
                className = "com.pelvadex.tv.app.BestvPaymentChannel";
            } else if ("tv_yoga_fun".equals(channelCode)) {
                className = "com.pelvadex.tv.app.FunPaymentChannel";
            } else if ("tv_yoga_jimi".equals(channelCode)) {
                className = "com.pelvadex.tv.app.JimiPaymentChannel";
            } else if ("tv_yoga_amazon".equals(channelCode)) {
                className = "com.pelvadex.tv.app.AmazonPaymentChannel";
            } else if ("tv_yoga_tcl".equals(channelCode)) {
                className = "com.pelvadex.tv.app.TclPaymentChannel";
            } else if ("tv_yoga_holatek".equals(channelCode)) {
                className = "com.pelvadex.tv.app.JianguoPaymentChannel";
            }else{
                // Unknown, null and empty codes all land here, so they get the generic QR channel
                // and standardChannel becomes true.
                className = "com.pelvadex.tv.app.CommonQrPaymentChannel";
            }
        }else{
            className = "com.pelvadex.tv.app.CommonQrPaymentChannel";
        }

        // Instantiate the channel implementation by class name; fall back to a fake channel
        Object channelObj = null;
        try {
            // This class's own loader finds every class bundled with the app.
            ClassLoader classLoader = this.getClass().getClassLoader();
            // Loading by name means the vendor classes are not referenced directly. newInstance
            // needs an accessible no-argument constructor. On any of the three caught exceptions
            // the trace is printed and channelObj stays null.
            channelObj = classLoader.loadClass(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // A null result and a loaded class that does not implement PaymentChannel both end in the
        // fake channel.
        if(channelObj instanceof PaymentChannel){
            paymentChannel = (PaymentChannel) channelObj;
        } else {
            paymentChannel = new FakePaymentChannel();
        }
        // If the generic QR class itself failed to load, this is still true while paymentChannel
        // is the fake one.
        standardChannel = "com.pelvadex.tv.app.CommonQrPaymentChannel".equals(className);
        // Runs exactly once, on whichever object was chosen, before getInstance hands the manager
        // out.
        paymentChannel.initConfig();

    }

    /**
     * Synchronized so that two threads calling at once cannot each build a manager and run
     * initConfig twice.
     */
    public static synchronized PaymentChannelManager getInstance() {
        if (instance == null) {
            instance = new PaymentChannelManager();
        }
        return instance;
    }

    public PaymentChannel getPaymentChannel() {
        return paymentChannel;
    }

    public boolean isAliChannel(){
        // If the code was null or empty at construction, it is read from AppInfo again here and
        // kept once it is non-empty. Every check below does the same. The payment channel chosen
        // in the constructor is not recomputed.
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_ali".equals(channelCode);
    }

    public boolean isDangbeiChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        // The same eight codes that the constructor maps to DangbeiPaymentChannel.
        return "tv_yoga_dangbei".equals(channelCode) ||
                "DB_baofeng_pay".equals(channelCode) ||
                "DB_sony_pay".equals(channelCode) ||
                "DB_konka_pay".equals(channelCode) ||
                "DB_coocaa_pay".equals(channelCode) ||
                "DB_pptv".equals(channelCode) ||
                "DB_mangguo".equals(channelCode) ||
                "DB_baidu".equals(channelCode);
    }
    public boolean isDangbei2Channel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_dangbei2".equals(channelCode);
    }
    public boolean isHaixinChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_haixin".equals(channelCode);
    }
    public boolean isTvhuanChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_tvhuan".equals(channelCode);
    }

    public boolean isHuaweiChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_huawei".equals(channelCode);
    }
    public boolean isJimiChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_jimi".equals(channelCode);
    }

    /**
     * Checks the same single code as isJsdxChannel.
     */
    public boolean isYuemeChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_jsdx".equals(channelCode);
    }
    public boolean isKukaiChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_kukai".equals(channelCode);
    }

    public boolean isLeshiChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_leshi".equals(channelCode);
    }

    public boolean isYuemeOrAmazonChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        // True for tv_yoga_jsdx or tv_yoga_amazon; isNamedProduct builds on this.
        return "tv_yoga_jsdx".equals(channelCode) || "tv_yoga_amazon".equals(channelCode);
    }

    public boolean isJsdxChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_jsdx".equals(channelCode);
    }
    public boolean isQianxunChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_qianxun".equals(channelCode);
    }
    public boolean isShafaChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_shafa".equals(channelCode);
    }
    public boolean isWskjChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_wskj".equals(channelCode);
    }


    public boolean isAmazonChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_amazon".equals(channelCode);
    }

    /**
     * Constant false for every channel code.
     */
    public boolean isNotSupported(){
        return false;
    }

    /** The two Mi channels (AppConstants.CHANNELS[2] and [3]): watermark, no TV privileges. */
    public boolean isSpecialChannel(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        // Unlike isTertiaryPlatform, this also counts the light build.
        return "tv_yoga_mi".equals(channelCode) || "tv_yoga_mi_light".equals(channelCode);
    }

    /** The Mi light build, made for its one device. */
    public boolean isTvExclusiveDevice(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_mi_light".equals(channelCode);
    }

    /** The TV platforms: Ali (YunOS), Dangbei, Mi and Huawei, in that order. */
    public boolean isPrimaryPlatform(){
        return isAliChannel();
    }

    public boolean isSecondaryPlatform(){
        return isDangbeiChannel();
    }

    /**
     * Matches only the full Mi code, so the tv_yoga_mi_light build is not a tertiary platform,
     * even though it is a special channel.
     */
    public boolean isTertiaryPlatform(){
        if(TextUtils.isEmpty(channelCode)){
            channelCode = AppInfo.getInstance().getChannel();
        }
        return "tv_yoga_mi".equals(channelCode);
    }

    public boolean isQuaternaryPlatform(){
        return isHuaweiChannel();
    }

    /** The generic QR channel was chosen: no vendor's code matched, or the config hides TV payment. */
    public boolean isStandardChannel(){
        return standardChannel;
    }

    /**
     * Always returns false: no channel code is a full (all content free) one, so every channel's
     * program preview asks for payment.
     */
    public boolean isFullChannel(){
        return false;
    }

    /** Prices in dollars: only the Amazon channel. */
    public boolean isDollarChannel(){
        return isAmazonChannel();
    }

    /** The channels with their own product category show each product's name as its unit. */
    public boolean isNamedProduct(){
        // True for exactly three codes: tv_yoga_jsdx, tv_yoga_amazon and tv_yoga_qianxun.
        return isYuemeOrAmazonChannel() || isQianxunChannel();
    }

    /** The low-end TVs (Hisense, Coocaa) start a program's preview only when it is clicked. */
    public boolean isManualPreviewChannel(){
        return isHaixinChannel() || isKukaiChannel();
    }

    /** The TV makers' channels with their own login screen (Hisense, Coocaa, LeTV). */
    public boolean isDirectLoginChannel(){
        // Uses the same two codes as isManualPreviewChannel and adds tv_yoga_leshi.
        return isHaixinChannel() || isKukaiChannel() || isLeshiChannel();
    }

    /**
     * Always returns true: every channel pauses the audio when its screen leaves.
     */
    public boolean shouldPauseOnLeave(){
        return true;
    }

    /** A payment screen returned: the device's paid deadline is read from the server again. */
    public void handleResult(){
        // Delegates entirely to MemberPayHelper.init; this class keeps no payment result of its
        // own.
        MemberPayHelper.init();
    }
}
