/*
 * Application class that acts as the AppHost. It turns on MultiDex, sets up shared services at
 * start-up and answers host queries such as version, channel code, app key and device MAC.
 * onCreate initialises the navigator services, AppInfo, the default video view type and Weex, then
 * runs the SDK setup chosen by the payment channel. The boolean host flags return fixed values.
 */
package com.pelvadex.tv.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.multidex.MultiDex;

import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.talrizo.core.app.AppHost;
import com.talrizo.core.app.AppInfo;
import com.talrizo.mediaplayer.view.Type;
import com.talrizo.mediaplayer.view.VideoView;
import com.talrizo.weex.WeexInitializer;
import com.letv.tvos.intermodal.LeIntermodalSdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements AppHost {

    private String versionName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so the extra dex files are loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public String getVersionName() {
        // The version name is looked up once and cached. If the lookup throws, null is returned
        // and the lookup is tried again on the next call.
        if (this.versionName == null) {
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                this.versionName = packageInfo.versionName;
            } catch (Exception e) {
            }
        }
        return versionName;
    }

    private String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            String mac = info.getMacAddress();
            return mac;
        }
        return null;
    }

    /**
     * Scans every interface, matching name case-insensitively, or matching all of them when name
     * is null; a later match overwrites an earlier one. The bytes become upper-case hex pairs
     * joined by colons, so {0x0A,0x1B} gives "0A:1B". A matched interface with no hardware address
     * returns "" at once, and an exception returns the last completed value.
     */
    private String getMacByInterface(String name) {
        String mac = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface netInterface : interfaces) {
                if (name == null || netInterface.getName().equalsIgnoreCase(name)) // 不管网口是否有效都进行判断
                {
                    byte[] addr = netInterface.getHardwareAddress();
                    if (addr == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < addr.length; i++) {
                        buf.append(String.format("%02X:", addr[i])); // 十六进制转换
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mac = buf.toString();
                }
            }
        } catch (Exception e) {
        }
        return mac;
    }

    @Override
    public String getChannelCode() {
        // The channel code is always the second CHANNELS entry.
        return CHANNELS[1];
    }

    @SuppressLint("DefaultLocale")
    public String getMac() {
        // Prefers the eth0 address, falls back to Wi-Fi when eth0 gives an empty result, and uses
        // a fixed default when both are missing. Colons are then removed and the text is
        // lower-cased, so "0A:1B" becomes "0a1b".
        String mac = this.getMacByInterface("eth0");
        if (mac == null || "".equals(mac)) {
            mac = this.getWifiMacAddress(this);
        }
        if(mac == null) {
            mac = "fffffffffff0";
        }
        mac = mac.replace(":", "").toLowerCase();
        return mac;
    }

    public void initAdSdk() {
        // The isDangbei2Channel check runs before isDangbeiChannel, so a channel passing both uses
        // the fixed "alidb" channel. Channels matched by isShafaChannel, isTvhuanChannel or
        // isWskjChannel end the chain with no setup. Only isLeshiChannel initialises
        // LeIntermodalSdk, with debug off.
        if (PaymentChannelManager.getInstance().isDangbei2Channel()) {
            DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", "alidb");
        } else if (PaymentChannelManager.getInstance().isDangbeiChannel()) {
            DangbeiAdManager.init(this, "YOUR_DANGBEI_APP_KEY", "YOUR_DANGBEI_APP_SECRET", AppInfo.getInstance().getChannel());
        } else if(PaymentChannelManager.getInstance().isShafaChannel() || PaymentChannelManager.getInstance().isTvhuanChannel()) {
        } else if (PaymentChannelManager.getInstance().isLeshiChannel()) {
            LeIntermodalSdk.setDebug(false);
            LeIntermodalSdk.init(this);
        } else if(PaymentChannelManager.getInstance().isWskjChannel()) {
        }
    }

    public void onCreate() {
        super.onCreate();
        // initAdSdk runs last because it reads the channel code from AppInfo, which is
        // initialised above it.
        ActivityNavigator.initServices(this);
        AppInfo.getInstance().init(this);
        VideoView.setDefaultType(Type.System);
        WeexInitializer.initLandscape(this);
        initAdSdk();
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getAppKey() {
        return "yoga";
    }

    @Override
    public boolean isPayEnabled() {
        return true;
    }

    @Override
    public boolean isLoginEnabled() {
        return true;
    }

    @Override
    public boolean userServerToAuth() {
        return true;
    }
}
