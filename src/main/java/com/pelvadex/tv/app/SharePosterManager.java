/*
 * Fetches share posters from the server, caches them in one SharePosterCache, and answers poster
 * lookups for a program or video from that cache. The lookups return server posters only after
 * querySharePosters has filled the cache. The other two requests concern the currently shown
 * poster and pass their results to the caller's listener. The single instance is created eagerly
 * when the class loads.
 */
package com.pelvadex.tv.app;

import android.content.Context;

import com.talrizo.core.app.NotificationCenter;

import lib.common.core.api.SuccessHttpResponse;
import lib.common.core.api.request.poster.CheckPosterRequest;
import lib.common.core.api.request.poster.QuerySharePostersRequest;
import lib.common.core.api.request.poster.SetShownPosterRequest;
import app.core.base.cache.BaseCache;
import app.core.common.manager.KeyValueStore;
import lib.common.core.business.Matcher;
import app.config.SystemConfigManager;
import lib.common.core.model.Poster;
import shared.core.base.model.response.ApiResponse;
import lib.common.core.model.response.PosterListResponse;
import lib.common.core.model.response.PosterStatusResponse;
import lib.core.base.net.RequestHandle;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;

import java.util.List;

public class SharePosterManager extends BaseCache {

    public static SharePosterManager getInstance() {
        return instance;
    }

    private static final SharePosterManager instance = new SharePosterManager();

    /**
     * Shared by every lookup and replaced only by a successful querySharePosters response.
     */
    SharePosterCache posterCache = new SharePosterCache();

    public RequestHandle checkReadCurrentShownPoster(Context context, final HttpExecutor.ActionListener<PosterStatusResponse> listener) {

        CheckPosterRequest request = new CheckPosterRequest(context);
        // The listener is called only when a successful response reports a true result. Every
        // other response returns false to RequestHandle and never reaches the listener.
        return RequestHandle.start(request, PosterStatusResponse.class, new RequestHandle.Listener<PosterStatusResponse>() {
            @Override
            public boolean onLoopRequestFinish(BaseRequest request, HttpResponse response, PosterStatusResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    if (content.isResult()) {
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reads only the cache, so until querySharePosters succeeds it returns just the local posters.
     * The matcher narrows the server posters to this program; gender, date and ordering come from
     * getSharePoster.
     */
    public List<Poster> getSharePosterWithProgram(final int programId) {
        return posterCache.getSharePoster(new Matcher<Poster>() {
            @Override
            public boolean isMatch(Poster e) {
                return Poster.isProgramMatch(e, programId);
            }
        });
    }

    public List<Poster> getSharePosterWithVideo(final int videoId) {
        return posterCache.getSharePoster(new Matcher<Poster>() {
            @Override
            public boolean isMatch(Poster e) {
                return Poster.isVideoMatch(e, videoId);
            }
        });
    }

    public void querySharePosters(Context context, final HttpExecutor.ActionListener<PosterListResponse> listener) {
        final String version = SystemConfigManager.getInstance().getPosterVersion();
        String savedVersion = KeyValueStore.getInstance().getString("KEYSC_S_POSTER_VERSION");

        // Serve from the cache when the poster version is unchanged
        if (version != null && savedVersion != null && version.equals(savedVersion) && posterCache.size()>0) {
            if (listener != null) {
                PosterListResponse response = new PosterListResponse();
                response.setStatus("1");
                // The answer is the filtered, ordered list from getSharePoster(null), local
                // posters included, not the raw server list. The request argument is null because
                // no request was sent.
                response.setPosters(posterCache.getSharePoster(null));
                listener.actionFinished(null, new SuccessHttpResponse(), response);
            }
            return;
        }

        QuerySharePostersRequest request = new QuerySharePostersRequest(context);
        HttpExecutor.execute(request, PosterListResponse.class, new HttpExecutor.ActionListener<PosterListResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, PosterListResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    // Only a success replaces the cache and saves the version that was read before
                    // the request. On failure both stay as they were, yet the listener below still
                    // receives the failed content.
                    posterCache.set(content.getPosters());
                    KeyValueStore.getInstance().putString("KEYSC_S_POSTER_VERSION", version);
                }
                if (listener != null) {
                    listener.actionFinished(request, response, content);
                }
            }
        });
    }

    public void setCurrentShownPoster(Context context, String shareUrl, int programId, int videoId, Integer posterId,
                                      final HttpExecutor.ActionListener<ApiResponse> listener) {
        SetShownPosterRequest request = new SetShownPosterRequest(context, shareUrl, programId, videoId, posterId);
        HttpExecutor.execute(request, ApiResponse.class, new HttpExecutor.ActionListener<ApiResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ApiResponse content) {
                // Posted after every finished request, successful or not, and before the caller's
                // listener runs.
                NotificationCenter.getInstance().postNotification("NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER", null);
                if (listener != null) {
                    listener.actionFinished(request, response, content);
                }
            }
        });
    }

    /**
     * This override does nothing; in this class the cache is filled by querySharePosters.
     */
    @Override
    protected void load(Context context) {

    }
}
