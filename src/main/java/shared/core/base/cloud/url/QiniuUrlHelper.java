package shared.core.base.cloud.url;

import android.text.TextUtils;

import app.config.SystemConfigManager;

/**
 * Play URLs of videos stored on the Qiniu cloud: a stored key is served by the config's Qiniu
 * domain. Private-bucket tokens would need the account's secret key, which the app doesn't hold,
 * so none is added.
 */
public class QiniuUrlHelper {

    /** A full URL stays as it is; a key becomes "domain/key". */
    public static String signUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        String domain = SystemConfigManager.getInstance().getQiniuDomain();
        return (domain.startsWith("http") ? domain : "http://" + domain) + (url.startsWith("/") ? url : "/" + url);
    }
}
