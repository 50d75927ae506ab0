package app.core.base.logic.adv;

import android.content.Context;

import app.core.base.bean.Advert;
import app.core.base.bean.response.AdvListResponse;
import app.download.DownloadManager;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.AppInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own ads by position (splash, before and after a video): the first ad of each video
 * position is kept for the player, and what the user sees and clicks goes back to the ad server.
 */
public class AdvManager {

    public static final String POSITION_SPLASH = "TV_YOGA_SPLASH";
    public static final String POSITION_VIDEO_PRE = "TV_YOGA_VIDEO_PRE";
    public static final String POSITION_VIDEO_AFTER = "TV_YOGA_VIDEO_AFTER";

    private static final AdvManager instance = new AdvManager();

    private final Map<String, Advert> adverts = new ConcurrentHashMap<String, Advert>();

    public static AdvManager getInstance() {
        return instance;
    }

    public void querySplashYogaTvAdv(Context context, ActionListener<AdvListResponse> listener) {
        queryVideoPreTv(context, POSITION_SPLASH, null, listener);
    }

    /** The ads of a position (and page); the first one is kept for the position. */
    public void queryVideoPreTv(Context context, final String position, String pageTag, final ActionListener<AdvListResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/adv/query", "position", position, "pageTag", pageTag), AdvListResponse.class,
                new ActionListener<AdvListResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, AdvListResponse content) {
                        if (ApiResponse.isSuccess(content) && content.getAdvers() != null && content.getAdvers().size() > 0) {
                            Advert advert = content.getAdvers().get(0);
                            adverts.put(position, advert);
                            // The ad players play the video from the download folder.
                            if (advert.getVideoUrl() != null) {
                                DownloadManager.getInstance().enqueueJob(DownloadManager.getInstance().videoDir().getAbsolutePath(), advert.getVideoUrl());
                            }
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    /** Keeps the ad to play before the next video. */
    public void cacheAdv(Advert advert) {
        adverts.put(POSITION_VIDEO_PRE, advert);
    }

    public Advert getCachedAdv() {
        return adverts.get(POSITION_VIDEO_PRE);
    }

    public Advert getPreAdvert() {
        return getCachedAdv();
    }

    public Advert getAfterAdvert() {
        return adverts.get(POSITION_VIDEO_AFTER);
    }

    /** The ad arrived to be shown. */
    public void recordImpression(Advert advert) {
        record(advert, "impression");
    }

    /** Its image is on the screen. */
    public void recordDisplay(Advert advert) {
        record(advert, "display");
    }

    public void recordShown(Advert advert) {
        record(advert, "show");
    }

    public void recordClick(Advert advert) {
        record(advert, "click");
    }

    /** A video of the program (null for none) starts playing. */
    public void reportVideoPlay(Context context, String programId) {
        HttpExecutor.execute(new ApiRequest(context, "/adv/videoPlay", "programId", programId).post(), ApiResponse.class, null);
    }

    private void record(Advert advert, String action) {
        if (advert != null) {
            HttpExecutor.execute(new ApiRequest(AppInfo.getInstance().getContext(), "/adv/record", "id", String.valueOf(advert.getId()),
                    "action", action).post(), ApiResponse.class, null);
        }
    }
}
