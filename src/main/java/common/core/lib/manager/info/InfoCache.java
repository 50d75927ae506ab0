/*
 * Holds one shared instance that fetches data from the app server's info paths into volatile
 * fields, which the getters return. Each query's callback stores its list only when the answer is
 * a success, so a failed request keeps the previous value and a getter returns null until the
 * first success. The queries that take a listener forward the raw answer to it through finished,
 * whether or not it succeeded. Clicked recommend ids live in a synchronized set that is loaded
 * from and written back to SharedPreferences as a string set.
 */
package common.core.lib.manager.info;

import android.content.Context;

import app.core.base.logic.adv.AdvManager;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import common.core.lib.model.Recommend;
import common.core.lib.model.response.InfoResponse;
import lib.core.common.bean.AdvBean;
import shared.core.base.model.AppUpdateInfo;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.util.PrefUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app server's recommendations and ads: the TV recommends of the main screen's strip (with
 * the ones already clicked), the recommends of the exit screen, the full-screen ad, and the
 * training home's app-update entry.
 */
public class InfoCache {

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final InfoCache instance = new InfoCache();

    /**
     * Volatile because the HTTP callback writes these fields and other code reads them through the
     * getters.
     */
    private volatile List<Recommend> tvRecommends;
    private volatile List<Recommend> tvLogoutRecommends;
    private volatile List<AdvBean> mainAds;
    private volatile AppUpdateInfo appUpdateInfo;
    /**
     * Ids are kept as strings to match putStringSet and getStringSet; id 42 is stored as "42".
     */
    private final Set<String> readIds = Collections.synchronizedSet(new HashSet<String>());

    public static InfoCache getInstance() {
        return instance;
    }

    /** The main-screen ads; the pre-roll and after-video ads are fetched along (AdvManager). */
    public void queryMainAds4YogaTv(Context context, final ActionListener<InfoResponse> listener) {
        // Fired with no listener and not waited for; AdvManager handles those results itself.
        AdvManager.getInstance().queryVideoPreTv(context, AdvManager.POSITION_VIDEO_PRE, null, null);
        AdvManager.getInstance().queryVideoPreTv(context, AdvManager.POSITION_VIDEO_AFTER, null, null);
        HttpExecutor.execute(new ApiRequest(context, "/info/mainAds"), InfoResponse.class, new ActionListener<InfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, InfoResponse content) {
                // On failure mainAds keeps its old value, yet the caller's listener still gets the
                // answer.
                if (ApiResponse.isSuccess(content)) {
                    mainAds = content.getAdvs();
                }
                finished(listener, request, response, content);
            }
        });
    }

    public void queryEntry4YogaTv(Context context, final ActionListener<InfoResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/info/entries"), InfoResponse.class, new ActionListener<InfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, InfoResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    appUpdateInfo = content.getAppUpdate();
                }
                finished(listener, request, response, content);
            }
        });
    }

    /** The exit screen's recommends for a VIP or not, at the given position. */
    public void queryTvLogoutRecommends(Context context, boolean vip, int position, final ActionListener<InfoResponse> listener) {
        // vip becomes "true" or "false" and position its decimal text, so vip=false, position=2
        // sends "false" and "2".
        HttpExecutor.execute(new ApiRequest(context, "/info/recommends", "type", "logout", "vip", String.valueOf(vip), "position", String.valueOf(position)), InfoResponse.class,
                new ActionListener<InfoResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, InfoResponse content) {
                        if (ApiResponse.isSuccess(content)) {
                            tvLogoutRecommends = content.getRecommends();
                        }
                        finished(listener, request, response, content);
                    }
                });
    }

    /** The main screen's recommends; the clicked ones are read back from the preferences too. */
    public void queryRecommends(Context context) {
        // Merges the saved ids into the set instead of replacing it, so ids clicked this session
        // stay; the set ignores duplicates.
        readIds.addAll(PrefUtils.getPreferences(context).getStringSet("KEYSP_READ_RECOMMENDS", new HashSet<String>()));
        // No listener here, so callers read getTvRecommends later; it stays null until a success
        // arrives.
        HttpExecutor.execute(new ApiRequest(context, "/info/recommends", "type", "tv"), InfoResponse.class, new ActionListener<InfoResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, InfoResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    tvRecommends = content.getRecommends();
                }
            }
        });
    }

    public List<Recommend> getTvRecommends() {
        return tvRecommends;
    }

    public List<Recommend> getTvLogoutRecommends() {
        return tvLogoutRecommends;
    }

    /** The first main-screen ad. */
    public AdvBean getFullScreenAdv() {
        // Reads the field once, so the null check and get(0) use the same list even if a callback
        // replaces it in between.
        List<AdvBean> ads = mainAds;
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }

    public AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    public boolean isRecommendRead(int id) {
        // The int is turned into the same text form that recordRecommendClick stores.
        return readIds.contains(String.valueOf(id));
    }

    public void recordRecommendClick(Context context, int id) {
        readIds.add(String.valueOf(id));
        // The whole set is written each time as a new HashSet copy; apply() saves it
        // asynchronously.
        PrefUtils.getPreferences(context).edit().putStringSet("KEYSP_READ_RECOMMENDS", new HashSet<String>(readIds)).apply();
    }

    /**
     * Shared by the three queries that take a listener; a null listener is skipped.
     */
    private static void finished(ActionListener<InfoResponse> listener, BaseRequest request, HttpResponse response, InfoResponse content) {
        if (listener != null) {
            listener.actionFinished(request, response, content);
        }
    }
}
