/*
 * Shows a video ad inside a FrameLayout for one ad slot. start stores the slot and listener, then
 * loadData sends an encrypted request built by getRequest. The decrypted VAST text goes through
 * mHandler to switchPlugin, which shows either a dynamically constructed plugin view or the
 * built-in AdFrameLayout. mPluginListener turns plugin status strings into Listener callbacks and
 * calls stop at the end, which removes the plugin and the debug overlay. pluginExtension,
 * mListener and mSlot hold the state shared across these steps; pause, resume and stop only act
 * once a plugin exists.
 */
package com.jalmeren.hisdk;

import adsdk.core.common.util.NetworkUtils;
import adsdk.core.common.util.PluginSettings;
import adsdk.core.common.util.Logger;
import adsdk.core.common.util.TelephonyInfo;
import adsdk.core.common.util.ScreenUtils;
import adsdk.core.common.util.RandomUtils;
import adsdk.core.common.util.DeviceInfo;
import adsdk.core.common.util.ScrollViewHelper;

import adhost.sdk.core.AdLogger;
import adhost.sdk.core.AdSlotConfig;
import adhost.sdk.core.AdPlugin;
import adhost.sdk.core.PluginListener;
import adhost.sdk.core.guard.AdRepeatGuard;
import adhost.sdk.core.tracking.PlaybackTracker;
import adhost.sdk.core.tracking.AdActivityController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmeren.hisdk.annotation.NonNull;
import com.jalmeren.hisdk.annotation.Nullable;
import com.jalmeren.hisdk.annotation.RecentlyNonNull;
import com.jalmeren.hisdk.jni.JavaToNative;

import org.json.JSONObject;

/**
 * A maintainer should treat pluginExtension as the only playing ad: it is set when a plugin view
 * is added and cleared by stop, and pause, resume and stop all check it for null before
 * forwarding.
 */
public class HiAdView extends FrameLayout {

    public static final String TAG = HiAdView.class.getName();
    /**
     * Codes for mHandler: CODE_GET_VAST carries the decrypted VAST string in msg.obj, and
     * CODE_ADD_LOG_TEXT carries one line of text for the debug overlay.
     */
    public static final int CODE_GET_VAST = 0;
    public static final int CODE_ADD_LOG_TEXT = 10;
    /**
     * A new 32-character random string for each view instance; it is the AES key for the request
     * and for decrypting the reply, and it is sent as "ek" after passing through the native RSA
     * routine, so every request from one view reuses it.
     */
    public final String keys = RandomUtils.randomString(32);
    /**
     * A 16-character random string used only to encrypt the outgoing request; the reply is
     * decrypted with the "iv" the server returns, not with this one.
     */
    public final String iv = RandomUtils.randomString(16);
    /**
     * Assigned only by start with a non-null listener, so every callback site checks it for null.
     */
    public Listener mListener;
    /**
     * Defaults to 0 until start stores the slot; AdSlotConfig.getSlotConfig reads it when either
     * plugin path calls plugin_init.
     */
    public int mSlot = 0;
    public Handler mHandler;
    public AdPlugin pluginExtension;

    /**
     * Created once in initView and shared by the dynamic plugin and the built-in AdFrameLayout, so
     * both report status the same way.
     */
    public PluginListener mPluginListener;

    /**
     * Both overlay fields are non-null only between AddDebugView and stop; addLogText checks both
     * before appending.
     */
    public ScrollView mDebugScrollView;
    public TextView mLogTextView;

    /**
     * Every constructor ends in initView, so mHandler and mPluginListener exist whether the view
     * is built in code or inflated from XML.
     */
    public HiAdView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HiAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HiAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21; the lint suppression lets
     * it compile, so it must only be called on API 21 or higher.
     */
    @SuppressLint("NewApi")
    public HiAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The fallback player. The view is added before plugin_init runs, and pluginExtension is set
     * even when init fails, so a later stop still removes it.
     */
    private void AddAdsView(String vast) {
        HiSdk.getHiDebug().log("HiAdView 内置 AdFrameLayout");

        pluginExtension = new AdFrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((AdFrameLayout) pluginExtension).setLayoutParams(params);

        addView(((AdFrameLayout) pluginExtension));

        boolean isOK = pluginExtension.plugin_init(vast, PluginSettings.getSettings(),
                AdSlotConfig.getSlotConfig(this.mSlot), mPluginListener);
        if (isOK) {
            HiSdk.getHiDebug().log("HiAdView 内置插件 plugin_start");
            pluginExtension.plugin_start();
            // Paired with onPlayStop in stop, which runs only while pluginExtension is non-null.
            PlaybackTracker.getInstance().onPlayStart();
        } else {
            AdLogger.error("内置插件解析数据出错");
            if (this.mListener != null) {
                this.mListener.onAdsError(this, "无广告返回");
            }
        }
    }


    @SuppressLint("HandlerLeak")
    private void initView() {
        // The colour #00000000 has zero alpha, so the layout is fully transparent behind the ad.
        setBackgroundColor(Color.parseColor("#00000000"));
        // Tied to the main looper so that switchPlugin and addLogText, which add views, run on the
        // UI thread whatever thread the network or plugin callback came in on; codes not listed
        // here are ignored.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@RecentlyNonNull Message msg) {
                switch (msg.what) {
                    case CODE_GET_VAST:
                        switchPlugin((String) msg.obj);
                        break;
                    case CODE_ADD_LOG_TEXT:
                        addLogText((String) msg.obj);
                        break;
                }
            }
        };

        this.mPluginListener = new PluginListener() {
            @Override
            public void onPluginStatus(String status) {
                Logger.d(TAG, "插件返回状态：" + status);
                // The string switch is case-sensitive and uses the exact spellings below; any
                // other status is ignored.
                switch (status) {
                    case "STARTED":
                        Logger.d(TAG, "开始播放");
                        if (HiAdView.this.mListener != null) {
                            HiAdView.this.mListener.onAdsStarted(HiAdView.this);
                        }
                        if(HiSdk.adSession!=null && HiSdk.adSession.isEnabled()){
                            HiSdk.adSession.notifyStarted();
                        }
                        break;
                    // The end of a single creative is only logged; the view and the plugin stay in
                    // place until ADS_COMPLETED, skip or an error.
                    case "COMPLETED":
                        Logger.d(TAG, "单个播放完成");
                        break;
                    // ADS_COMPLETED and skip follow the same path: onAdsCompleted, the session end
                    // notice, then stop. A listener therefore cannot tell a skip from a full play.
                    case "ADS_COMPLETED":
                        Logger.d(TAG, "全部播放完成");
                        if (HiAdView.this.mListener != null) {
                            HiAdView.this.mListener.onAdsCompleted(HiAdView.this);
                        }
                        if(HiSdk.adSession!=null && HiSdk.adSession.isEnabled()){
                            HiSdk.adSession.notifyEnded();
                        }
                        stop();
                        break;
                    case "firstQuartile":
                        Logger.d(TAG, "播放四分之一");
                        // Casts the view's context to Activity, so the view must be created with
                        // an Activity context or this case throws ClassCastException.
                        AdActivityController.getInstance().onFirstQuartile((Activity) getContext());
                        break;
                    case "midpoint":
                        Logger.d(TAG, "播放二分之一");
                        break;
                    case "thirdQuartile":
                        Logger.d(TAG, "播放四分之三");
                        break;
                    case "skip":
                        Logger.d(TAG, "跳过广告");
                        if (HiAdView.this.mListener != null) {
                            HiAdView.this.mListener.onAdsCompleted(HiAdView.this);
                        }
                        if(HiSdk.adSession!=null && HiSdk.adSession.isEnabled()){
                            HiSdk.adSession.notifyEnded();
                        }
                        stop();
                        break;
                }
            }

            @Override
            public void onPluginProgress(long progress) {
                //忽略播放进度
            }

            @Override
            public void onPluginMessage(String message) {
                // Empty messages are dropped; others go through mHandler because addLogText
                // changes views.
                if (!TextUtils.isEmpty(message)) {
                    Message msg = new Message();
                    msg.obj = message;
                    msg.what = CODE_ADD_LOG_TEXT;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onPluginError(String errorString) {
                Logger.e(TAG, "插件返回错误信息：" + errorString);
                if (HiAdView.this.mListener != null) {
                    HiAdView.this.mListener.onAdsError(HiAdView.this, errorString);
                }

                if(HiSdk.adSession!=null && HiSdk.adSession.isEnabled()){
                    HiSdk.adSession.notifyEnded();
                }
                stop();
            }

            @Override
            public void onPluginLog(String log) {
                // Plugin log lines go only to AdLogger, never to the on-screen overlay.
                AdLogger.info(log);
            }
        };

    }

    /**
     * Wraps the plain JSON from getRequest in an envelope {ek, ed, iv, sv} and posts it. The
     * callbacks report one of four outcomes: decrypted VAST, failure, timeout or network error.
     */
    private void loadData(final int slot) {
        String request = getRequest(slot);
        JSONObject json = new JSONObject();
        try {
            String ek = JavaToNative.RSAEncryptByPublicKey(this.keys);
            String ed = JavaToNative.AESEncrypt(request, this.iv, this.keys, true);
            json.put("ek", ek);
            json.put("ed", ed);
            // Flag 2 is Base64.NO_WRAP, so the encoded IV has no line breaks inside the JSON
            // value.
            json.put("iv", Base64.encodeToString(this.iv.getBytes(), 2));
            json.put("sv", JavaToNative.GetVersion());
            HiSdk.getHiDebug().log(AdSlotConfig.getRequestUrl());
            HiSdk.getHiDebug().log(json.toString());
            JavaToNative javaToNative = new JavaToNative();
            // Error callbacks in this listener call mListener directly, so they run on the thread
            // that delivers the response; only a successful VAST goes through mHandler.
            javaToNative.post(AdSlotConfig.getRequestUrl(), json.toString(), DeviceInfo.getUserAgent(),
                    new JavaToNative.OnResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply must contain "ed" and "iv"; if either is missing,
                                // getString throws and the catch below reports the exception
                                // message.
                                JSONObject json = new JSONObject(response);
                                String ed = json.getString("ed");
                                String responseIv = json.getString("iv");

                                Logger.d(TAG, "加密前的时间：" + System.currentTimeMillis() + "    长度：" + ed.length());
                                // The length must be strictly below the limit. For example, with a
                                // limit of 100000, an ed of 100000 characters is rejected before
                                // decryption and reported with its length.
                                if (ed.length() < AdSlotConfig.getMaxLength(false)) {
                                    String xml = JavaToNative.AESDecrypt(ed, responseIv, keys, true);
                                    Logger.d(TAG, "加密后的时间：" + System.currentTimeMillis());
                                    // An empty decryption result counts as an error. Otherwise the
                                    // XML is posted as CODE_GET_VAST so that switchPlugin runs on
                                    // the main thread.
                                    if (!TextUtils.isEmpty(xml)) {
                                        Message msg = new Message();
                                        msg.what = CODE_GET_VAST;
                                        msg.obj = xml;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        AdLogger.error("VAST 解密失败");
                                        if (HiAdView.this.mListener != null) {
                                            HiAdView.this.mListener.onAdsError(HiAdView.this, "VAST 解密失败");
                                        }
                                    }
                                } else {
                                    AdLogger.error("请求的 VAST 数据太长");
                                    if (HiAdView.this.mListener != null) {
                                        HiAdView.this.mListener.onAdsError(HiAdView.this, "服务端返回数据有误：" + "length:" + (ed).length());
                                    }
                                }
                            } catch (Throwable e) {
                                Logger.e(TAG, e.getMessage());
                                AdLogger.error("Ad 接口解析返回数据出错：" + e.getMessage());
                                if (HiAdView.this.mListener != null) {
                                    HiAdView.this.mListener.onAdsError(HiAdView.this, e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String e) {
                            Logger.e(TAG, e);
                            // Failure, timeout and network error each call AdSlotConfig.reset
                            // before reporting; parse or decrypt errors in onResponse do not.
                            AdSlotConfig.reset();
                            AdLogger.error("请求返回数据出错：" + e);
                            if (HiAdView.this.mListener != null) {
                                HiAdView.this.mListener.onAdsError(HiAdView.this, e);
                            }
                        }

                        @Override
                        public void onNetTimeOut() {
                            Logger.e(TAG, "onNetTimeOut");
                            AdSlotConfig.reset();
                            AdLogger.error("请求广告数据时：" + "onNetTimeOut");
                            if (HiAdView.this.mListener != null) {
                                HiAdView.this.mListener.onAdsError(HiAdView.this, "onNetTimeOut");
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            Logger.e(TAG, "onNetworkError");
                            AdSlotConfig.reset();
                            AdLogger.error("请求广告数据时：" + "onNetworkError");
                            if (HiAdView.this.mListener != null) {
                                HiAdView.this.mListener.onAdsError(HiAdView.this, "onNetworkError");
                            }
                        }
                    });
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
            AdLogger.error("请求数据出错：" + e.getMessage());
            if (HiAdView.this.mListener != null) {
                HiAdView.this.mListener.onAdsError(HiAdView.this, e.getMessage());
            }
        }
    }

    /**
     * Builds the downloaded plugin through its stored constructor with this view's context. The
     * instance is cast to View and to AdPlugin, so its class must be both. Any Throwable here,
     * including a failed cast or an exception inside plugin_init, falls back to AddAdsView.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private void loadPlugin(final String vast) {

        try {
            if (HiSdk.getHiUpdatePlugin().getPluginConstructor() != null) {
                pluginExtension = (AdPlugin) (View) HiSdk.getHiUpdatePlugin().getPluginConstructor().newInstance(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((View) pluginExtension).setLayoutParams(params);
                addView(((View) pluginExtension));

                boolean isOK = pluginExtension.plugin_init(vast, PluginSettings.getSettings(),
                        AdSlotConfig.getSlotConfig(this.mSlot), mPluginListener);
                if (isOK) {
                    HiSdk.getHiDebug().log("HiAdView 插件 plugin_start");
                    pluginExtension.plugin_start();
                    PlaybackTracker.getInstance().onPlayStart();
                } else {
                    AdLogger.error("插件解析数据出错");
                    if (this.mListener != null) {
                        this.mListener.onAdsError(this, "无广告返回");
                    }
                }
            } else {
                AddAdsView(vast);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "加载插件出错，运行内置代码");
            AddAdsView(vast);
        }

    }

    /**
     * onAdsLoaded fires before any plugin is initialised, so a listener can receive onAdsLoaded
     * followed by onAdsError when plugin_init fails.
     */
    private void switchPlugin(String vast) {
        if (HiAdView.this.mListener != null) {
            HiAdView.this.mListener.onAdsLoaded(HiAdView.this);
        }
        if (HiSdk.getHiUpdatePlugin().getPluginConstructor() != null) {
            Logger.d(TAG, "插件存在");
            loadPlugin(vast);
        } else {
            Logger.d(TAG, "插件不存在");
            AddAdsView(vast);
        }
        // The overlay is added after the plugin view; FrameLayout draws later children on top, so
        // the log stays visible over the ad.
        if (HiSdk.getDebug()) {
            AddDebugView();
        }
    }

    /**
     * Creates the overlay only once, because of the null check. The sizes below are all taken from
     * the real display height.
     */
    private void AddDebugView() {
        if (this.mDebugScrollView == null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // On API 30 and higher the metrics come from the context's display; below that they
            // come from WindowManager, and under API 17 getMetrics leaves out system decorations.
            // If no display is found, the metrics stay zero and the overlay gets zero width.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {   //android 11
                if (getContext().getDisplay() != null) {
                    getContext().getDisplay().getRealMetrics(metrics);
                }
            } else if (windowManager != null) {
                if (Build.VERSION.SDK_INT < 17) {
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                } else {
                    windowManager.getDefaultDisplay().getRealMetrics(metrics);
                }
            }

            // Half the screen wide and as tall as the parent minus the margins. For example, a
            // 1080-pixel-high screen gives a margin of 1080/18 = 60 on the left, top and bottom.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(metrics.widthPixels / 2,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = metrics.heightPixels / 18;
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = margin;
            params.bottomMargin = margin;
            params.topMargin = margin;

            mDebugScrollView = new ScrollView(getContext());
            mDebugScrollView.setLayoutParams(params);

            // Integer division: 1080/35 gives padding 30. The text size below uses float division,
            // 30.86 px, and the extra line spacing is 1080/100 = 10.8 px with a 0.5 multiplier.
            int padding = metrics.heightPixels / 35;
            mDebugScrollView.setPadding(padding, padding, padding, padding);
            ScrollViewHelper.apply(mDebugScrollView, metrics.heightPixels);
            addView(mDebugScrollView);

            mLogTextView = new TextView(getContext());
            mLogTextView.setTextColor(Color.WHITE);
            mLogTextView.setLineSpacing((float) metrics.heightPixels / 100, .5F);
            mLogTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) metrics.heightPixels / 35);

            mDebugScrollView.addView(mLogTextView);

            // Device details are written once, when the overlay is created.
            addDevice();
        }
    }

    /**
     * Appends ABI, CPU, API level, model and memory lines to the overlay. The ABIs are joined with
     * two spaces.
     */
    private void addDevice() {

        StringBuilder abi = new StringBuilder();

        for (String cpuAbi : DeviceInfo.getCpuAbis()) {
            abi.append(cpuAbi).append("  ");
        }
        addLogText("cpu ABI：" + abi.toString());
        addLogText("cpu: " + DeviceInfo.getCpuName());
        addLogText("系统版本：" + android.os.Build.VERSION.SDK_INT);
        addLogText("设备型号: " + DeviceInfo.getModel());
        // The memory strings are treated as kilobytes and divided by 1024 to label them MB. A
        // non-numeric value makes Long.parseLong throw, and this method does not catch it.
        addLogText("总内存：" + Long.parseLong(DeviceInfo.getTotalMemory()) / 1024 + "MB");
        addLogText("可用内存：" + Long.parseLong(DeviceInfo.getAvailableMemory()) / 1024 + "MB");
    }

    /**
     * Always writes to Logger and the debug log. It appends to the overlay and scrolls to the
     * newest line only while the overlay exists. It is called from mHandler and directly from
     * addDevice, which already runs on the main thread.
     */
    private void addLogText(String text) {
        Logger.d(TAG, text);
        HiSdk.getHiDebug().log(text);
        try {
            if (mDebugScrollView != null && mLogTextView != null) {
                mLogTextView.append(text + "\n");
                mDebugScrollView.fullScroll(View.FOCUS_DOWN);
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    //region public
    public void start(int slot, Listener listener) {
        // Entry point for playing an ad. It must be given a non-null listener, or nothing is
        // requested.
        HiSdk.getHiDebug().log("HiAdView start， slot = " + slot);
        // The guard is keyed by the slot as a string. When it returns true, the error goes to the
        // listener passed in, and mListener and mSlot are left untouched.
        if (AdRepeatGuard.check(String.valueOf(slot))) {

            if (listener != null) {
                listener.onAdsError(this, "广告未播放完，或者出现重复调用！");
            }

            return;
        }
        // With a null listener the call is only logged: no request is made and any earlier
        // listener and slot remain.
        if (listener != null) {
            this.mListener = listener;
            this.mSlot = slot;
            loadData(slot);
        } else {
            Logger.e(TAG, "请设置回调！");
        }
    }

    /**
     * Called by the app and by mPluginListener after completion, skip or error. Both fields are
     * cleared, so repeat calls do nothing. mListener is kept.
     */
    public void stop() {
        HiSdk.getHiDebug().log("HiAdView stop");
        if (this.pluginExtension != null) {
            this.pluginExtension.plugin_stop();
            PlaybackTracker.getInstance().onPlayStop();
            removeView((View) pluginExtension);
            pluginExtension = null;
        }

        if (mDebugScrollView != null) {
            mDebugScrollView.removeView(mLogTextView);
            mLogTextView = null;
            removeView(mDebugScrollView);
            mDebugScrollView = null;
        }
    }

    /**
     * pause and resume forward to the plugin, and do nothing while no plugin is shown.
     */
    public void pause() {
        HiSdk.getHiDebug().log("HiAdView pause");
        if (this.pluginExtension != null) {
            this.pluginExtension.plugin_pause();
        }
    }

    public void resume() {
        HiSdk.getHiDebug().log("HiAdView resume");
        if (this.pluginExtension != null) {
            this.pluginExtension.plugin_resume();
        }
    }
    //endregion


    private String getRequest(int slot) {

        // Builds the plain request {app, imp, device}. The three parts are added to json only at
        // the end, so an exception before that returns "{}".
        JSONObject json = new JSONObject();
        JSONObject app = new JSONObject();
        JSONObject imp = new JSONObject();
        JSONObject device = new JSONObject();

        try {

            app.put("appid", HiSdk.getAppId()); //应用id
            // A fixed version string is sent as is. The app key is sent under the name
            // app_cert_md5 on the next lines.
            app.put("sdk_ver", "3.0.6"); //当前SDK接口版本号
            app.put("bundle", DeviceInfo.getBundleId()); //应用的包名
            app.put("app_ver", DeviceInfo.getAppVersion()); //当前应用版本号
            app.put("app_cert_md5", HiSdk.getAppKey());  // app key

            imp.put("slot", slot); //广告位ID

            device.put("ip", DeviceInfo.getIp());  //IP地址

            JSONObject jsonGeo = new JSONObject();
            // Longitude and latitude are added only when the array has exactly two elements, in
            // the order [lon, lat]. Any exception is logged, and geo stays an empty object.
            try {
                double[] location = DeviceInfo.getLocation();
                if (location.length == 2) {
                    jsonGeo.put("lon", location[0]);
                    jsonGeo.put("lat", location[1]);
                }
            } catch (Throwable e) {
                Logger.e(TAG, e.getMessage());
            }
            // geo is stored as JSON text, not as a nested object, so an empty location is sent as
            // the string "{}".
            device.put("geo", jsonGeo.toString());//经纬度[经度,维度]

            // The cell location values are converted to strings before they are put.
            device.put("lac", String.valueOf(TelephonyInfo.getLac()));
            device.put("ci", String.valueOf(TelephonyInfo.getCid()));

            device.put("imei", TelephonyInfo.getImei());
            device.put("imsi", TelephonyInfo.getImsi());
            device.put("device_id", DeviceInfo.getDeviceId());
            device.put("mac", DeviceInfo.getMac());
            device.put("carrier", TelephonyInfo.getCarrier());  //运营商
            device.put("language", DeviceInfo.getLanguage()); //语言
            device.put("make", Build.MANUFACTURER); //设备制造商
            device.put("model", DeviceInfo.getModel());  //设备型号
            device.put("os", "Android"); //手机操作系统
            device.put("osv", Build.VERSION.RELEASE);  //手机操作系统版本
            device.put("connectiontype", NetworkUtils.connectionType(NetworkUtils.activeNetworkInfo())); // 网络类型
            device.put("devicetype", DeviceInfo.getDeviceType()); //设备类型
            // Orientation is sent as 1 for portrait and 0 for landscape.
            device.put("orientation", ScreenUtils.isPortrait() ? 1 : 0);  //屏幕方向（1：竖屏 0：横屏）
            device.put("ua", DeviceInfo.getUserAgent());  //UserAgent
            device.put("proxy", NetworkUtils.isProxy());   //是否代理
            device.put("vpn", NetworkUtils.isVpn());     //是否VPN
            device.put("s_density", ScreenUtils.getDensity());
            device.put("sw", ScreenUtils.getScreenWidth());
            device.put("sh", ScreenUtils.getScreenHeight());

            json.put("app", app);
            json.put("imp", imp);
            json.put("device", device);

        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }

        return json.toString();
    }

    /**
     * Callbacks always pass this view as sender. onAdsLoaded comes after a successful decryption,
     * then onAdsStarted, then onAdsCompleted. onAdsError can come from start's guard, the network,
     * decryption, plugin_init or the plugin itself.
     */
    public interface Listener {
        /**
         * 开始请求VAST中的广告数据
         *
         * @param sender HiAdView
         */
        void onAdsLoaded(HiAdView sender);

        /**
         * 广告出错
         *
         * @param sender        HiAdView
         * @param errorMessage  错误信息
         */
        void onAdsError(HiAdView sender, String errorMessage);

        /**
         * 播放开始
         *
         * @param sender HiAdView
         */
        void onAdsStarted(HiAdView sender);

        /**
         * 播放结束
         *
         * @param sender HiAdView
         */
        void onAdsCompleted(HiAdView sender);
    }


}
