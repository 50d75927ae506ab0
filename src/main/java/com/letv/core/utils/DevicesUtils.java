/*
 * Answers device questions for the rest of the program: model and UI type codes, identifiers,
 * screen metrics and capability flags. init() chooses a parameter fetcher by whether TvManager
 * reports a model and stores it in a shared static field. Most query methods then just forward to
 * that fetcher, so init must run first or those calls throw NullPointerException. Several
 * identifiers are cached in static fields after the first non-null answer, and the device sign is
 * also saved through SharedPreferencesManager. The screen helpers read DisplayMetrics from the
 * given window and do not need init.
 */
package com.letv.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.letv.core.device.DeviceInfo;
import com.letv.core.log.Logger;

import eui.tv.TvManager;

import java.util.Arrays;
import java.util.UUID;

public class DevicesUtils {

    private static final String TAG = "DevicesUtils";
    static final Logger logger = new Logger(TAG);

    /**
     * Lower-case model codes that getDeviceTypeByString compares against. A code with no matching
     * DeviceType constant resolves to DEVICE_OTHER; for example, TYPE_C1B or TYPE_MAX475 gives
     * DEVICE_OTHER.
     */
    public static final String TYPE_X60 = "x60";
    public static final String TYPE_S50 = "s50";
    public static final String TYPE_S40 = "s40";
    public static final String TYPE_C1 = "c1";
    public static final String TYPE_C1B = "c1b";
    public static final String TYPE_C1A = "c1a";
    public static final String TYPE_C1S = "c1s";
    public static final String TYPE_C1SB = "c1s-b";
    public static final String TYPE_T1S = "t1s";
    public static final String TYPE_C2 = "c2";
    public static final String TYPE_NEWC1S = "newc1s";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_MAX70 = "max70";
    public static final String TYPE_MAX470 = "max470";
    public static final String TYPE_MAX470S = "max470s";
    public static final String TYPE_MAX475 = "max475";
    public static final String TYPE_S250F = "s250f";
    public static final String TYPE_S250U = "s250u";
    public static final String TYPE_GS39 = "gs39";
    public static final String TYPE_SHM6 = "shm6";
    public static final String TYPE_CES65 = "ces65";
    public static final String TYPE_U1 = "u1";
    public static final String TYPE_U2 = "u2";
    public static final String TYPE_U3 = "u3";
    public static final String TYPE_U4 = "u4";
    public static final String TYPE_G1 = "g1";
    public static final String TYPE_X355P = "x355p";
    public static final String TYPE_X350U = "x350u";
    public static final String TYPE_X340N = "x340n";
    public static final String TYPE_X350N = "x350n";
    public static final String TYPE_X343S = "x343s";
    public static final String TYPE_X340S = "x340s";
    public static final String TYPE_X365 = "x365";
    public static final String TYPE_S243F = "s243f";
    public static final String TYPE_S255U = "s255u";
    public static final String TYPE_S240F = "s240f";
    public static final String TYPE_MAX3120 = "max3120";
    public static final String TYPE_MAX455B = "max455b";
    public static final String TYPE_MAX465B = "max465b";
    public static final String TYPE_MAX455O = "max455o";
    public static final String TYPE_MAX465OC = "max465oc";
    public static final String TYPE_MAX465C = "max465c";
    public static final String TYPE_MAX55B = "max55b";
    public static final String TYPE_MAX365 = "max365";
    public static final String TYPE_X440 = "x440";
    public static final String TYPE_X443 = "x443";
    public static final String TYPE_X443R = "x443r";
    public static final String TYPE_PHI49 = "phi49";
    public static final String TYPE_PHI55 = "phi55";
    public static final String TYPE_X32A = "x32a";
    public static final String TYPE_X349 = "x349";
    public static final String TYPE_X449 = "x449";
    public static final String TYPE_X449P = "x449p";
    public static final String TYPE_X443P = "x443p";
    public static final String TYPE_X450 = "x450";
    public static final String TYPE_X450R = "x450r";
    public static final String TYPE_X450P = "x450p";
    public static final String TYPE_X440R = "x440r";
    public static final String TYPE_X455 = "x455";
    public static final String TYPE_X455C = "x455c";
    public static final String TYPE_X465 = "x465";
    public static final String TYPE_X465C = "x465c";
    public static final String TYPE_X465S = "x465s";
    public static final String TYPE_X465T = "x465t";
    public static final String TYPE_X455T = "x455t";

    public static final String TYPE_RECOVERY = "0radixROM";
    public static final String TYPE_MXYTV = "mxytv";
    public static final String TYPE_UMAX120S = "umax120s";
    public static final String TYPE_UMAX85 = "umax85";

    public static final String UI_TYPE_FULL_CN = "full_cn";
    public static final String UI_TYPE_FULL_US = "full_us";
    public static final String UI_TYPE_ATV_US = "atv_us";
    public static final String UI_TYPE_CIBN_UEC = "cibn_uec";
    public static final String UI_TYPE_GAME_CIBN = "game_cibn";
    public static final String UI_TYPE_CIBN = "cibn";
    public static final String UI_TYPE_OTT = "ott";
    public static final String UI_TYPE_OTT_CN = "ott_cn";
    public static final String UI_TYPE_ATV_PREFIX = "atv";
    public static final String UI_TYPE_US = "us";
    public static final String UI_TYPE_FULL = "full";
    public static final String UI_TYPE_HK = "hk";

    public static final String AREA_CN = "CN";
    public static final String AREA_US = "US";
    public static final String AREA_IN = "IN";
    public static final String AREA_TW = "TW";
    public static final String AREA_HK = "HK";

    /**
     * Pairs each constant with one of the TYPE_ code strings above, which lets a model string be
     * turned into an enum value.
     */
    public enum DeviceType {

        DEVICE_X60(TYPE_X60),
        DEVICE_S50(TYPE_S50),
        DEVICE_S40(TYPE_S40),
        DEVICE_C1(TYPE_C1),
        DEVICE_C1S(TYPE_C1S),
        DEVICE_OTHER(TYPE_OTHER),
        DEVICE_MAX70(TYPE_MAX70),
        DEVICE_MAX470(TYPE_MAX470),
        DEVICE_S250F(TYPE_S250F),
        DEVICE_S250U(TYPE_S250U),
        DEVICE_X355P(TYPE_X355P),
        DEVICE_X350U(TYPE_X350U),
        DEVICE_X365(TYPE_X365),
        DEVICE_X343S(TYPE_X343S),
        DEVICE_X340S(TYPE_X340S),
        DEVICE_S243F(TYPE_S243F),
        DEVICE_MAX3120(TYPE_MAX3120),
        DEVICE_NEWC1S(TYPE_NEWC1S),
        DEVICE_C2(TYPE_C2),
        DEVICE_T1S(TYPE_T1S),
        DEVICE_S240F(TYPE_S240F),
        DEVICE_MXYTV(TYPE_MXYTV),
        DEVICE_GS39(TYPE_GS39),
        DEVICE_RECOVERY(TYPE_RECOVERY),
        DEVICE_S255U(TYPE_S255U),
        DEVICE_MAX365(TYPE_MAX365),
        DEVICE_U2(TYPE_U2),
        DEVICE_G1(TYPE_G1),
        DEVICE_X440(TYPE_X440),
        DEVICE_X443(TYPE_X443),
        DEVICE_X443P(TYPE_X443P),
        DEVICE_X449(TYPE_X449),
        DEVICE_X449P(TYPE_X449P),
        DEVICE_X450(TYPE_X450),
        DEVICE_X450P(TYPE_X450P),
        DEVICE_X455(TYPE_X455),
        DEVICE_X455C(TYPE_X455C),
        DEVICE_X465(TYPE_X465),
        DEVICE_X465C(TYPE_X465C),
        DEVICE_X465S(TYPE_X465S),
        DEVICE_X32A(TYPE_X32A),
        DEVICE_X440R(TYPE_X440R),
        DEVICE_X443R(TYPE_X443R),
        DEVICE_X450R(TYPE_X450R),
        DEVICE_X455T(TYPE_X455T),
        DEVICE_X465T(TYPE_X465T),

        DEVICE_UMAX120S(TYPE_UMAX120S),
        DEVICE_UMAX85(TYPE_UMAX85)
        ;

        final String mDeviceType;

        DeviceType(String strType) {
            mDeviceType = strType;
        }

        public String getDeviceType() {
            return this.mDeviceType;
        }

        /**
         * Scans values() in declaration order and returns the first match. A string that matches
         * no code gives DEVICE_OTHER, never null.
         */
        public static DeviceType getDeviceTypeByString(String strDeviceType) {
            // The match ignores case, so "X60" and "x60" both resolve to DEVICE_X60; a
            // null argument throws NullPointerException here.
            strDeviceType = strDeviceType.toLowerCase();
            for (DeviceType type : DeviceType.values()) {
                if (type.getDeviceType().equalsIgnoreCase(strDeviceType)) {
                    return type;
                }
            }

            return DEVICE_OTHER;
        }

        /**
         * Only the seven constants tested here return true. Any other value, including null, falls
         * through to false.
         */
        public static boolean isLetvBox(DeviceType type) {
            if (type == DEVICE_C1 || type == DEVICE_C1S
                    || type == DEVICE_NEWC1S || type == DEVICE_C2
                    || type == DEVICE_T1S || type == DEVICE_U2
                    || type == DEVICE_G1) {
                return true;
            }
            return false;
        }
    }

    /**
     * Canonical version strings. UIVersion.getUIVersionByString normalizes its input to one of
     * these before it matches.
     */
    private static final String UITYPE_OTHER = "0.0";
    private static final String UITYPE_20 = "2.0";
    private static final String UITYPE_23 = "2.3";
    private static final String UITYPE_30 = "3.0";
    private static final String UITYPE_50 = "5.0";

    private static final String mEndTime = "2016-02-25 23:59:59";

    private static final boolean mThirdDevicePermitted = false;

    public static boolean IsThirdDevicePermmited() {
        return false;
    }


    public static final int PLATFORM_6A801 = 0;
    public static final int PLATFORM_6A918 = 1;
    public static final int PLATFORM_6A928 = 2;
    public static final int PLATFORM_6A938 = 3;
    public static final int PLATFORM_APQ8064 = 4;
    public static final int PLATFORM_APQ8094 = 5;
    public static final int PLATFORM_APQ8096 = 6;
    public static final int PLATFORM_S905 = 7;
    public static final int PLATFORM_S812 = 8;
    public static final int PLATFORM_6A648 = 12;

    private static final String FILE_DEVICE_SIGN = "file_device_sign";

    private static final String KEY_DEVICE_SIGN = "key_device_sign";

    public static String getPartner() {
        return "";
    }

    private static String DEVICE_ID = null;

    private static String EUI_DEVICE_ID = null;
    private static String IMEI = null;
    private static String MAC = null;
    private static String UA = null;

    private static String GENERAL_PARAM = null;

    /**
     * Assigned once by init and null before that. Every method below that forwards to it needs
     * init to have run.
     */
    private static IDeviceParameterFetcher parameterFetcher;


    /**
     * This is the first of many one-line forwarders. Each returns whatever the chosen fetcher
     * answers and adds no caching or checks of its own.
     */
    public static int getPDevType() {
        return parameterFetcher.getPDevType();
    }

    /**
     * 获取屏幕分辨率，格式为 宽*高
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width comes first, then height. For example, a 1920 by 1080 display gives "1920*1080".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getDeviceClass() {
        return parameterFetcher.getDeviceClass();
    }


    public static final int PICTURE_MODE_STANDARD = 0;
    public static final int PICTURE_MODE_PROTECTED = 1;

    /**
     * 生成设备的唯一标识符（MAC 的 MD5，无 MAC 时为空串）
     */
    public static String getDeviceId() {
        // Computed once. A blank MAC stores "" and a non-blank MAC stores its MD5, so later calls
        // return the cached value even if the MAC changes.
        if (DEVICE_ID == null) {
            String mac = getMAC();
            if (StringUtils.isBlank(mac)) {
                DEVICE_ID = "";
            } else {
                DEVICE_ID = StringUtils.md5Helper(mac);
            }
        }
        return DEVICE_ID;
    }

    public static String getEuiDeviceId() {
        if (EUI_DEVICE_ID == null) {
            // Prefers the id from TvManager. When that is blank, it falls back to the MAC-based id
            // from getDeviceId, and the result is cached either way.
            EUI_DEVICE_ID = TvManager.getDeviceId();
            if (StringUtils.isBlank(EUI_DEVICE_ID)) {
                EUI_DEVICE_ID = getDeviceId();
            }
        }

        return EUI_DEVICE_ID;
    }

    @Deprecated
    public static String getIEMI(Context context) {
        // Only a non-null result stays cached. If the fetcher returns null, the next call asks it
        // again; getUA, getGeneralParam and getMAC work the same way.
        if (IMEI == null) {
            IMEI = parameterFetcher.getIEMI(context);
        }
        return IMEI;
    }

    public static void setEyeProtectionMode(Context context, int value) {
        parameterFetcher.setEyeProtectionMode(context, value);
    }

    /**
     * Maps a version string to one of five buckets, with UIVERSION_OTHER as the fallback.
     */
    public enum UIVersion {
        UIVERSION_20(UITYPE_20),
        UIVERSION_23(UITYPE_23),
        UIVERSION_30(UITYPE_30),
        UIVERSION_50(UITYPE_50),
        UIVERSION_OTHER(UITYPE_OTHER),
        ;
        final String mUIVersion;

        UIVersion(String strType) {
            mUIVersion = strType;
        }

        public String getUIVersion() {
            return this.mUIVersion;
        }

        public static UIVersion getUIVersionByString(String strVersionType) {
            // Null or empty input returns UIVERSION_OTHER before any parsing is tried.
            if (strVersionType == null || strVersionType.isEmpty()) {
                return UIVERSION_OTHER;
            }
            int versionNumber = 0;
            try {
                // The cast truncates toward zero, so "3.6" becomes 3 and "4.9" becomes 4. When the
                // text cannot be parsed, the exception is printed and versionNumber stays 0.
                versionNumber = (int) Double.valueOf(strVersionType).doubleValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 3.x 归为 3.0，5 及以上归为 5.0
            if (versionNumber >= 3 && versionNumber < 5) {
                strVersionType = UITYPE_30;
            } else if (versionNumber >= 5) {
                strVersionType = UITYPE_50;
            }
            // An exact match on the remaining text is required. "2.3" stays "2.3" and returns
            // UIVERSION_23. "2.5" and unparsable text such as "abc" match nothing and return
            // UIVERSION_OTHER.
            for (UIVersion uiVersion : UIVersion.values()) {
                if (uiVersion.getUIVersion().equals(strVersionType)) {
                    return uiVersion;
                }
            }
            return UIVERSION_OTHER;
        }
    }

    private static final int UIVERSION_CODE_30 = 3;

    private static final int UIVERSION_CODE_50 = 5;

    public static String getUIType() {
        return parameterFetcher.getUIType();
    }

    public static UIVersion getUIVersion() {
        return parameterFetcher.getUIVersion();
    }

    public static String getDomain(Context context, String mode) {
        return parameterFetcher.getDomain(context, mode);
    }

    public static boolean isOtherUI() {
        return parameterFetcher.isOtherUI();
    }


    public static String getUA(Context context) {

        // The user-agent string is fetched once per process and reused after the first non-null
        // result.
        if (UA == null) {
            UA = parameterFetcher.getUA(context);
        }
        return UA;
    }


    public static DeviceInfo getDevice() {
        return parameterFetcher.getDevice();
    }

    public static boolean isOtherDevice() {
        return parameterFetcher.isOtherDevice();
    }

    public static boolean isDevicesSupportHardAccelerater() {
        return true; // 默认开启
    }

    public static boolean isUsedOtherDevicesBufferPolicy() {
        // True when either check holds. isOtherDevice is evaluated first, and isBufferPolicyForBox
        // is skipped when it returns true.
        return isOtherDevice() ||
                DevicesUtils.isBufferPolicyForBox();
    }

    public static boolean isLowCostDevice() {
        return parameterFetcher.isLowCostDevice();
    }

    public static boolean isSupportDeviceBind() {
        return parameterFetcher.isSupportDeviceBind();
    }

    @Deprecated
    public static DeviceType getDeviceType() {
        return parameterFetcher.getDeviceType();
    }

    public static String getDeviceTypeText() {
        return parameterFetcher.getDeviceTypeText();
    }

    public static boolean isLetvBox() {
        return parameterFetcher.isLetvBox();
    }

    public static boolean isNeedPause() {
        return parameterFetcher.isNeedPause();
    }

    public static boolean isAppUtpPermitted() {
        return parameterFetcher.isAppUtpPermitted();
    }

    public static boolean isUI30orHigher() {
        return parameterFetcher.isUI30orHigher();
    }

    public static boolean isUI55OrHigher() {
        return parameterFetcher.isUI55OrHigher();
    }

    public static boolean isAndroidTV() {
        return parameterFetcher.isAndroidTV();
    }

    private static String sDeviceKey;

    public static int getCIBNVerificationCode(Context context) {
        return parameterFetcher.getCIBNVerificationCode(context);
    }

    public static String getDeviceKey() {
        return parameterFetcher.getDeviceKey();
    }

    public static String getTerminalSeries() {

        return parameterFetcher.getTerminalSeries();
    }

    public static boolean isSetLevel() {
        return parameterFetcher.isSetLevel();
    }

    public static int getLetvPlatform() {
        return parameterFetcher.getLetvPlatform();
    }

    /**
     * 获取乐视UI版本号
     */
    public static String getLetvReleaseVersion() {
        return parameterFetcher.getLetvReleaseVersion();
    }

    public static String getGeneralParam() {
        // The general parameter string is fetched lazily and reused. It is refetched only while
        // the cached value is still null.
        if (GENERAL_PARAM == null)
            GENERAL_PARAM = parameterFetcher.getGeneralParam();
        return GENERAL_PARAM;
    }

    /**
     * 获取国内国外属性
     */
    public static String getSalesArea(Context context) {
        return parameterFetcher.getSalesArea(context);
    }

    public static boolean isSupportPreBuffering() {
        return parameterFetcher.isSupportPreBuffering();
    }

    @Deprecated
    public static boolean isBackgroundLivePermitted() {
        return parameterFetcher.isBackgroundLivePermitted();
    }

    public static boolean isSupportDolbyVision() {
        return parameterFetcher.isSupportDolbyVision();
    }

    public static boolean isFilterDB() {
        return parameterFetcher.isFilterDB();
    }

    /**
     * 初始化
     */
    public static void init() {
        // Same as init(null, true): no looping IPs, and config is fetched from the server.
        init(null);
    }

    public static void init(String[] loopingIps) {
        init(loopingIps, true);
    }

    /**
     * 初始化；已初始化时直接返回
     */
    public static void init(String[] loopingIps, boolean fetchConfigFromServer) {
        // Logs on every call, including repeat calls that return immediately below.
        logger.info("Init DevicesUtils, lecore's version: 1.2.4"
                + ", loopingIps: " + Arrays.toString(loopingIps)
                + ", fetchConfigFromServer: " + fetchConfigFromServer);
        // Any later call returns here once a fetcher exists. Loop IPs or flags passed on a later
        // call are ignored.
        IDeviceParameterFetcher p = parameterFetcher;
        if (p != null) {
            return;
        }
        boolean isLetvDevice = isLetvDevice();
        logger.info("** isLetvDevice: " + isLetvDevice);

        // The device type string comes from the vendor-specific fetcher's static helper when
        // TvManager knows the model. Otherwise it is Build.MODEL.
        String deviceType = isLetvDevice ? LetvDeviceParameterFetcher.getDeviceTypeTextInternal() : getDeviceModel();

        DeviceParameterConfig config = DeviceParameterConfig.getInstance();
        // The shared config is initialized before the fetcher is built, because both fetcher
        // constructors receive this config instance.
        config.init(ContextProvider.getApplicationContext(), deviceType, isLetvDevice, loopingIps, fetchConfigFromServer);
        // Both the choice of fetcher and the earlier device type source depend on the same
        // isLetvDevice result, so the two always agree.
        parameterFetcher = isLetvDevice ? new LetvDeviceParameterFetcher(config) : new ThirdPartyDeviceParameterFetcher(config);
    }

    static boolean isLetvDevice() {
        // Any non-null model from TvManager counts, even an empty string.
        if (TvManager.getModel() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLetv4K() {
        return parameterFetcher.isLetv4K();
    }

    public static boolean isAnimationPermitted() {
        return parameterFetcher.isAnimationPermitted();
    }

    public static boolean isNeedCountBuffer() {
        return parameterFetcher.isNeedCountBuffer();
    }

    public static boolean isBufferPolicyForBox() {
        return parameterFetcher.isBufferPolicyForBox();
    }

    public static String getDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The float density is turned into text by string concatenation, so a density of 2.0f
        // becomes "2.0".
        return dm.density + "";
    }

    public static float getScreenDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static float getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel height is an int widened to float, so 1080 is returned as 1080.0f.
        return dm.heightPixels;
    }

    public static float getScreenHeight(Dialog dialog) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads metrics through the dialog's window instead of an Activity. The pixel height is
        // the same value getScreenHeight(Activity) would report for that display.
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Index 0 holds the width in pixels and index 1 the height. For example, a 1920 by 1080
        // display gives {1920, 1080}.
        int[] screenSize = new int[2];
        screenSize[0] = dm.widthPixels;
        screenSize[1] = dm.heightPixels;
        return screenSize;
    }


    public static boolean is3DPermitted() {
        return parameterFetcher.is3DPermitted();
    }


    public static boolean isDolbyPermitted() {
        return parameterFetcher.isDolbyPermitted();
    }

    /**
     * Three flags joined by underscores, in the order 3D, Dolby, 4K. For example, 3D supported,
     * Dolby not and 4K supported gives "1_0_1".
     */
    public static String getDeviceProperty() {
        String deviceProperty = is3DPermitted() ? "1" : "0";
        deviceProperty += "_";
        deviceProperty += isDolbyPermitted() ? "1" : "0";
        deviceProperty += "_";
        deviceProperty += isLetv4K() ? "1" : "0";
        return deviceProperty;
    }

    public static boolean isSupportFirstSeek() {
        return parameterFetcher.isSupportFirstSeek();
    }

    public static boolean isPlaySupport4K() {
        // Uses the DeviceInfo value when one exists. Only when getDevice returns null does it fall
        // back to isLetv4K.
        DeviceInfo deviceInfo = getDevice();
        if (deviceInfo != null) {
            // The DeviceInfo flag is logged once. The first caller clears the flag so later calls
            // skip the log line.
            if (isLogSupport4KServer) {
                isLogSupport4KServer = false;
                logger.info("DeviceInfo isSupport4K: " + deviceInfo.isSupport4K());
            }
            return deviceInfo.isSupport4K();
        } else {
            return isLetv4K();
        }
    }

    /**
     * Volatile, so a thread sees the cleared value without taking a lock. Two threads racing on
     * the first call may still both log.
     */
    private static volatile boolean isLogSupport4KServer = true;

    public static boolean isSupportEyeProtection() {
        return parameterFetcher.isSupportEyeProtection();
    }

    public static boolean isAudioCtrlPermitted() {
        return parameterFetcher.isAudioCtrlPermitted();
    }

    public static void initDeviceGlobalProperty() {
        parameterFetcher.initDeviceGlobalProperty();
    }

    public static String getMAC() {
        // The MAC is cached after the first non-null answer. getDeviceId builds its MD5-based id
        // from this value.
        if (MAC == null) {
            MAC = parameterFetcher.getMAC();
        }
        return MAC;
    }

    public static String getDeviceSign() {
        // A fast path that returns the sign in memory without taking the lock.
        if (!StringUtils.equalsNull(deviceSign)) {
            return deviceSign;
        }
        synchronized (DevicesUtils.class) {
            // Checked again under the class lock, so only one thread can create and save a new
            // sign.
            if (!StringUtils.equalsNull(deviceSign)) {
                return deviceSign;
            }
            // A saved value takes priority. It is read from the preference file named by
            // FILE_DEVICE_SIGN under KEY_DEVICE_SIGN, and null is the default when nothing is
            // saved.
            String savedDeviceKey = SharedPreferencesManager.getString(FILE_DEVICE_SIGN, KEY_DEVICE_SIGN, null);
            Logger.log(TAG, "savedDeviceKey = " + savedDeviceKey);
            if (StringUtils.equalsNull(savedDeviceKey)) {
                // A random UUID followed by the MAC is hashed with MD5. The random part keeps two
                // devices with the same MAC from sharing a sign.
                String createDeviceKey = UUID.randomUUID().toString() + getMAC();
                String createdDeviceKey = MD5Util.MD5(createDeviceKey);
                // Saved before being kept in memory, so later lookups, including ones from a new
                // process, read the same value back.
                SharedPreferencesManager.putString(FILE_DEVICE_SIGN, KEY_DEVICE_SIGN, createdDeviceKey);
                Logger.log(TAG, "createdDeviceKey = " + createdDeviceKey);
                deviceSign = createdDeviceKey;
            } else {
                deviceSign = savedDeviceKey;
            }
        }
        return deviceSign;

    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Filled in by getDeviceSign and read without the lock on its fast path.
     */
    private static String deviceSign;

    /**
     * Key-code checks are handled by the fetcher, so whether a given keyCode counts depends on
     * which fetcher init chose.
     */
    public static boolean isGestureLeftKeyCode(int keyCode) {
        return parameterFetcher.isGestureLeftKeyCode(keyCode);
    }

    public static boolean isGestureRightKeyCode(int keyCode) {
        return parameterFetcher.isGestureRightKeyCode(keyCode);
    }

    public static boolean isLetvKeyCode(int keyCode) {
        return parameterFetcher.isLetvKeyCode(keyCode);
    }
}
