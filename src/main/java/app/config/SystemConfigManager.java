/*
 * Holds the app's server-sent system configuration as one shared instance and turns its
 * string-valued configs map into typed settings. load, an override of BaseCache, restores a stored
 * copy. requestUpdateSystemConfig fetches a new SystemConfig, keeps it only when the response
 * reports success, saves it through saveConfig and posts an update notification. The config and
 * loaded fields are the only state, and each getter reads config again on every call, so the next
 * call after a successful update sees the new values. Most getters read one key, parse it and fall
 * back to a fixed default when config is null, the value is missing or blank, or parsing throws,
 * because each wraps its work in a catch of Exception.
 */
package app.config;

import android.content.Context;

import app.AppResourceIds;
import app.core.base.cache.BaseCache;
import app.core.base.manager.app.AppManager;
import app.model.ApiServerInfo;
import app.model.AppVersionInfo;
import app.core.base.model.CdnInfo;
import app.model.SystemConfig;
import lib.core.base.bean.UserRoleHelper;
import app.model.device.DeviceBrandRule;
import shared.core.base.model.response.ApiResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.protocol.request.config.ConfigUpdateRequest;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adds to BaseCache by overriding isLoaded and load, and every getter reads the in-memory copy
 * those manage.
 */
public class SystemConfigManager extends BaseCache {
    /**
     * Created eagerly when the class is initialised and returned by getInstance. The constructor
     * is public, so a separately built instance holds its own config and does not see updates made
     * on this one.
     */
    private static final SystemConfigManager instance = new SystemConfigManager();
    /**
     * Null until load finds a stored copy or a successful update arrives. Getters cast values from
     * its configs map to String before parsing them.
     */
    private SystemConfig config;
    /**
     * Set by load whether or not anything was stored, so it records that a load was attempted, not
     * that it found a config.
     */
    private boolean loaded = false;

    public SystemConfigManager() {
    }

    /**
     * Adds a model to a brand's blacklist in place, matching brand and model ignoring case. A
     * brand with no rule gets a new one appended to the list, and a null blacklist is replaced by
     * an empty one first. A model already listed is not added twice. brand must be non-null, because
     * the comparison calls it.
     */
    private void addHackDeviceInBlackList(List<DeviceBrandRule> list, String brand, String model) {
        // The first rule whose brand matches ignoring case is used, so later rules with the same
        // brand are never touched.
        DeviceBrandRule rule = null;
        for (DeviceBrandRule deviceBrandRule : list) {
            if (brand.equalsIgnoreCase(deviceBrandRule.getBrand())) {
                rule = deviceBrandRule;
                break;
            }
        }
        if (rule == null) {
            rule = new DeviceBrandRule();
            rule.setBrand(brand);
            list.add(rule);
        }
        // Raw list: the scan below casts each entry to String, so the list is expected to hold
        // only strings.
        List modelsBlackList = rule.getModelsBlackList();
        if (modelsBlackList == null) {
            modelsBlackList = new ArrayList();
            rule.setModelsBlackList(modelsBlackList);
        }
        Iterator it = modelsBlackList.iterator();
        while (it.hasNext()) {
            String listedModel = (String) it.next();
            // A null model never matches, since equalsIgnoreCase(null) is false, so a null model
            // is appended again on each call.
            if (listedModel != null && listedModel.equalsIgnoreCase(model)) {
                return;
            }
        }
        modelsBlackList.add(model);
    }

    /**
     * Mirrors addHackDeviceInBlackList but fills the brand's white list. The first brand match
     * ignoring case is reused or a new rule is appended, a null white list is replaced by an empty
     * one, and a model already present ignoring case is skipped. brand must be non-null, and a
     * null model is appended on every call because it never matches a listed entry.
     */
    private void addHackDeviceInWhiteList(List<DeviceBrandRule> list, String brand, String model) {
        DeviceBrandRule rule = null;
        for (DeviceBrandRule deviceBrandRule : list) {
            if (brand.equalsIgnoreCase(deviceBrandRule.getBrand())) {
                rule = deviceBrandRule;
                break;
            }
        }
        if (rule == null) {
            rule = new DeviceBrandRule();
            rule.setBrand(brand);
            list.add(rule);
        }
        List modelsWhiteList = rule.getModelsWhiteList();
        if (modelsWhiteList == null) {
            modelsWhiteList = new ArrayList();
            rule.setModelsWhiteList(modelsWhiteList);
        }
        Iterator it = modelsWhiteList.iterator();
        while (it.hasNext()) {
            String listedModel = (String) it.next();
            if (listedModel != null && listedModel.equalsIgnoreCase(model)) {
                return;
            }
        }
        modelsWhiteList.add(model);
    }

    /**
     * Returns the single shared instance built at class initialisation, with no lazy creation or
     * locking.
     */
    public static final SystemConfigManager getInstance() {
        return instance;
    }

    @Override
    protected boolean isLoaded() {
        // Both checks are needed. load sets the flag even when nothing was stored, and then
        // config stays null and this still reports not loaded.
        return this.loaded && this.config != null;
    }

    @Override
    protected void load(Context context) {
        // Set before the read so that the flag is true even when loadObject finds nothing and
        // config ends up null.
        this.loaded = true;
        // Reads under the same key saveConfig writes, so a config saved after an update is what
        // the next load restores.
        this.config = StringUtils.loadObject(context, "KEY_FILE_SYSTEM_CONFIG", SystemConfig.class);
    }

    /**
     * Parses the "cdn" value as a JSON array of CdnInfo. The result is always a fresh non-null
     * list: a null config, a missing key or bad JSON is caught inside the try and ends with an
     * empty list. Since the list is new each call, callers may change it without affecting the
     * config.
     */
    public final List<CdnInfo> getCDNs() {
        List cdns = new ArrayList();
        try {
            cdns.addAll(JsonUtils.fromJsonStringToList((String) this.config.getConfigs().get("cdn"), CdnInfo.class));
        } catch (Exception e) {
        }
        return cdns;
    }

    /**
     * Returns the value unchanged only when it has a non-whitespace character, so " a " comes back
     * with its spaces. Null, empty or blank values and a null config give null.
     */
    public String getCustomerServiceUrl() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("urlCustomerService4Tv");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same blank check as getCustomerServiceUrl, for the "videoVersionIos" key.
     */
    public String getVideoVersionIos() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("videoVersionIos");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Unlike the blank-checked getters, returns the raw value, so "" or "  " is passed through as
     * is. Null comes from a missing key, a null config or a caught exception such as a null
     * configs map. getProgramVersion, getTpVersion and getTrVersion behave the same way.
     */
    public String getStVersion() {
        if (this.config != null) {
            try {
                return (String) this.config.getConfigs().get("stVersion");
            } catch (Exception e) {
            }
        }
        return null;
    }

    public String getProgramVersion() {
        if (this.config != null) {
            try {
                return (String) this.config.getConfigs().get("programVersion");
            } catch (Exception e) {
            }
        }
        return null;
    }

    public String getTpVersion() {
        if (this.config != null) {
            try {
                return (String) this.config.getConfigs().get("tpVersion");
            } catch (Exception e) {
            }
        }
        return null;
    }

    public String getTrVersion() {
        if (this.config != null) {
            try {
                return (String) this.config.getConfigs().get("trVersion");
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Defaults to an empty string rather than null, as getPasterVersion below also does.
     */
    public String getPosterVersion() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("posterVersion");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    public String getPasterVersion() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("pasterVersion");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    public String getMovementVersion() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("movementVersion");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The value is parsed and clamped at zero, so "20" gives 20 and "-5" gives 0. A missing key
     * makes parseInt(null) throw NumberFormatException, and so do "abc" and " 20" with a leading
     * space. Each of these, and a null config, gives 10.
     */
    public int getPageSize() {
        if (this.config != null) {
            try {
                return Math.max(0, Integer.parseInt((String) this.config.getConfigs().get("pageSize")));
            } catch (Exception e) {
            }
        }
        return 10;
    }

    /**
     * Parses "apiServer" as a JSON object and always overwrites its name with "Production",
     * whatever name the JSON carried. A parse that yields null is returned as null, and a blank
     * value, a null config or a parse exception also give null.
     */
    public ApiServerInfo getApiServer() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("apiServer");
                if (value != null && value.trim().length() > 0) {
                    ApiServerInfo apiServerInfo = JsonUtils.fromJsonString(value, ApiServerInfo.class);
                    if (apiServerInfo != null) {
                        apiServerInfo.setName("Production");
                    }
                    return apiServerInfo;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Reads the key "newBilliCount2". Integer.parseInt does not trim, so " 3" throws and gives the
     * default 1, as does a missing or blank value. Zero and negative numbers are returned as they
     * are, with no clamping.
     */
    public int getNewBilliCount() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("newBilliCount2");
                if (value != null && value.trim().length() > 0) {
                    return Integer.parseInt(value);
                }
            } catch (Exception e) {
            }
        }
        return 1;
    }

    /**
     * The value is in seconds and is returned in milliseconds, so "30" gives 30000. The default
     * 120000 is 120 seconds. Values above about 9.2e15 seconds overflow long when multiplied and
     * wrap around rather than throw.
     */
    public long getNewBilliInterval() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("newBilliInterval");
                if (value != null && value.trim().length() > 0) {
                    return Long.parseLong(value) * 1000;
                }
            } catch (Exception e) {
            }
        }
        return 120000;
    }

    /**
     * Returned as parsed, with no range check. The default is 100 when the value is absent, blank
     * or not an integer.
     */
    public int getNewBilliRate() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("newBilliRate");
                if (value != null && value.trim().length() > 0) {
                    return Integer.parseInt(value);
                }
            } catch (Exception e) {
            }
        }
        return 100;
    }

    /**
     * A configured non-blank value wins. Otherwise the default is picked by whether AppInfo
     * reports a TV app, giving one of two built-in addresses.
     */
    public String getUserProtocolUrl() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("userProtocol");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return AppInfo.getInstance().isTvApp() ? "http://www.vendor.example/terms/user.html" : "http://www.vendor.example/agreement/yoga_user.html";
    }

    /**
     * Without a configured value, falls back to one of three built-in addresses, as AppInfo
     * reports the app: one for a yoga TV app, one for a yoga app not on TV, and one for any other
     * app.
     */
    public String getPrivacyProtocolUrl() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("privacyProtocol");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return AppInfo.getInstance().isYogaApp() ? AppInfo.getInstance().isTvApp() ? "http://www.vendor.example/terms/privacy-tv.html" : "http://www.vendor.example/agreement/yoga_secret.html" : "http://www.vendor.example/agreement/secret.html";
    }

    /**
     * Tries three sources in order: the "imgHost" key, then the image host of the server held by
     * AppManager, then a built-in host. The AppManager step is reached only when config and its
     * configs map are non-null, so with no config the built-in host is returned at once. An
     * exception from the AppManager chain is caught and also leads to the built-in host.
     */
    public String getImgHost() {
        if (!(this.config == null || this.config.getConfigs() == null)) {
            try {
                String value = (String) this.config.getConfigs().get("imgHost");
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
                value = AppManager.getInstance().getServer().getImageHost();
                if (value != null && value.trim().length() > 0) {
                    return value;
                }
            } catch (Exception e) {
            }
        }
        return "vendor.example";
    }

    public String getQiniuDomain() {
        if (this.config != null && this.config.getConfigs() != null) {
            // The default applies only when no config or no configs map is held. A held config
            // without the key gives null.
            return (String) this.config.getConfigs().get("qiniuDomain");
        }
        return "http://cdn.vendor.example";
    }

    /**
     * Has no null check on config, but a null config throws NullPointerException inside the try,
     * which is caught, so the default still applies. Only positive seconds count: "5" gives 5000,
     * while "0", "-3", a missing key or non-numeric text give 6000 milliseconds.
     */
    public long getAdBootTime() {
        try {
            long seconds = Long.parseLong((String) this.config.getConfigs().get("adBootTime"));
            if (seconds > 0) {
                return seconds * 1000;
            }
        } catch (Exception e) {
        }
        return 6000;
    }

    // Flags accept "1" or "true"; most ad flags are also on for admin users.
    public boolean isAdBoot() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adBoot");
                // Boolean.parseBoolean ignores case and returns false for null, so "TRUE" also
                // switches the flag on and a missing key does not.
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * Same rule as isAdBoot for the "adBootTv" key: on for "1" or "true", otherwise on for an
     * admin, and false when config is null.
     */
    public boolean isAdBootTv() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adBootTv");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * A non-blank value is returned untrimmed, and anything else gives null.
     */
    public String getFreeChannel() {
        if (this.config != null) {
            try {
                String str = (String) this.config.getConfigs().get("freeChannel");
                if (str != null && str.trim().length() > 0) {
                    return str;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same rule as isAdBoot for the "adTrainBanner" key, including the admin fallback. The flags
     * down to isAdvCheckPackageInstall follow it, apart from isAdNewBilli.
     */
    public boolean isAdTrainBanner() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adTrainBanner");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdPauseVideo() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adPauseVideo");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdPreVideo() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adPreVideo");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdSufVideo() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adSufVideo");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdBbsHot() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adBbsHot");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdInfoVideoBanner() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adInfoVideoBanner");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * Unlike the neighbouring ad flags, has no admin fallback: only "1" or "true" turns it on.
     */
    public boolean isAdNewBilli() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adNewBilli");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdDisTips() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adDisTips");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdDisDiet() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adDisDiet");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdDisQa() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adDisQa");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdDisMoti() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adDisMoti");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdDisBanner() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adDisBanner");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdFeedNearby() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adFeedNearby");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdFeedRecommend() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("adFeedRecommend");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public boolean isAdvCheckPackageInstall() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("advCheckPackageInstall");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                } else if (UserRoleHelper.isAdmin(AppConfig.getInstance().getCurrentUser())) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * Plain flag with no admin fallback. It is false when config is null, the key is missing or
     * any other value is set, and the flags below follow this rule unless noted.
     */
    public final boolean isTv2AppDk() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("tv2AppDk");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public final boolean isUseSysMp() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                // The key is "useSysMP" with a capital P, which differs from the method name's
                // casing.
                String value = (String) this.config.getConfigs().get("useSysMP");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public final boolean isOpenActivityAfterSplash4Tv() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("openActivityAfterSplash4Tv");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    public final boolean isHideAppRecommend4Tv() {
        // Returns true only when the flag is set. enabled starts true just so the early return yields
        // true, and it is reset to false for every other path.
        boolean enabled = true;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("hideAppRecommend4Tv");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    return enabled;
                }
            } catch (Exception e) {
            }
        }
        enabled = false;
        return enabled;
    }

    public final boolean isSimpleAppExit4Tv() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                // Here the key itself starts with "is", unlike the keys of the neighbouring flags.
                String value = (String) this.config.getConfigs().get("isSimpleAppExit4Tv");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * Same early-return shape as isHideAppRecommend4Tv: z is true only for the return inside the
     * flag branch, and every other path, a null config included, sets it to false.
     */
    public final boolean isHideTvChannelPayment() {
        boolean z = true;
        if (this.config != null) {
            try {
                String str = (String) this.config.getConfigs().get("hideTvChannelPayment");
                if ("1".equals(str) || Boolean.parseBoolean(str)) {
                    return z;
                }
            } catch (Exception e) {
            }
        }
        z = false;
        return z;
    }

    /**
     * Returns the raw value, blank strings included, and null when config or the key is absent.
     */
    public final String getTvLandVideo() {
        if (this.config != null) {
            try {
                return (String) this.config.getConfigs().get("tvLandVideo");
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Defaults to 300 when the value is absent, blank, not an integer or padded with spaces. For
     * example "120" gives 120 and " 120" gives 300. No unit conversion is done, unlike
     * getNewBilliInterval.
     */
    public final int getTvLandVideoPlaytime() {
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("tvLandVideoPlaytime");
                if (value != null && value.trim().length() > 0) {
                    return Integer.parseInt(value);
                }
            } catch (Exception e) {
            }
        }
        return 300;
    }

    public final boolean isExitNb() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                // The key is "exitNB".
                String value = (String) this.config.getConfigs().get("exitNB");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * The key is read from a string resource rather than fixed here, so context must be non-null
     * whenever config is held. There is no try, unlike the other getters, so a null configs map or
     * any exception while reading or parsing reaches the caller. Only a null config gives null.
     */
    public AppVersionInfo getAppVersionInfo(Context context) {
        if (this.config != null) {
            return JsonUtils.fromJsonString((String) this.config.getConfigs().get(context.getResources().getString(AppResourceIds.appConfigVersionName)), AppVersionInfo.class);
        }
        return null;
    }

    public final boolean isShowPtP() {
        boolean enabled = false;
        if (this.config != null) {
            try {
                String value = (String) this.config.getConfigs().get("showPtP");
                if ("1".equals(value) || Boolean.parseBoolean(value)) {
                    enabled = true;
                }
            } catch (Exception e) {
            }
        }
        return enabled;
    }

    /**
     * Sends a ConfigUpdateRequest built from context, ip and host through HttpExecutor and handles
     * its result in the callback below. The caller's listener, if given, is called after that
     * handling whether or not the response succeeded, and gets the same request, response and
     * parsed config.
     */
    public void requestUpdateSystemConfig(final Context context, String ip, String host, final HttpExecutor.ActionListener<SystemConfig> actionListener) {
        HttpExecutor.execute(new ConfigUpdateRequest(context, ip, host), SystemConfig.class, new HttpExecutor.ActionListener<SystemConfig>() {
            @Override
            public void actionFinished(BaseRequest baseRequest, HttpResponse httpResponse, SystemConfig systemConfig) {
                // On failure the current config is kept and nothing is saved or posted.
                if (ApiResponse.isSuccess(systemConfig)) {
                    // Assigned before saveConfig, which writes this field, and before the
                    // notification, so anything reacting to the notification finds the new values
                    // already held and saved.
                    SystemConfigManager.this.config = systemConfig;
                    SystemConfigManager.this.saveConfig(context);
                    // Posted with a null payload, so the notification itself carries none of the
                    // config.
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_SYSTEM_CONFIG_UPDATE", null);
                }
                // A null listener is allowed and simply skipped.
                if (actionListener != null) {
                    actionListener.actionFinished(baseRequest, httpResponse, systemConfig);
                }
            }
        });
    }

    /**
     * Writes whatever config is currently held under the same key load reads.
     */
    public void saveConfig(Context context) {
        StringUtils.save(context, "KEY_FILE_SYSTEM_CONFIG", this.config);
    }
}
