package app.core.base.manager.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.config.SystemConfigManager;
import app.core.base.bean.Video;
import app.core.base.bean.response.VideoQueryResponse;
import app.core.base.cache.BaseCache;
import app.core.base.model.CdnInfo;
import app.download.DownloadManager;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.util.PrefUtils;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The videos of the app server, kept in the file cache, and the video CDNs of the system config:
 * the user's chosen CDN (a preference) replaces the host of a video URL that lies on one of them.
 */
public class CdnManager extends BaseCache {

    private static final CdnManager instance = new CdnManager();

    private final Map<Integer, Video> videos = new ConcurrentHashMap<Integer, Video>();
    private Context context;
    private volatile String currentHost;

    public static CdnManager getInstance() {
        return instance;
    }

    @Override
    protected void load(Context context) {
        this.context = context.getApplicationContext();
        currentHost = PrefUtils.getPreferences(context).getString("KEYSP_CURRENT_CDN", null);
        putVideos(StringUtils.loadList(context, "KEY_FILE_VIDEO_LIST", Video.class));
    }

    public void queryAllVideo(Context context, ActionListener<VideoQueryResponse> listener) {
        queryVideos(context, new ApiRequest(context, "/video/all"), listener);
    }

    public void queryVideos(Context context, List<Integer> ids, ActionListener<VideoQueryResponse> listener) {
        queryVideos(context, new ApiRequest(context, "/video/query", "ids", TextUtils.join(",", ids)), listener);
    }

    private void queryVideos(final Context context, BaseRequest request, final ActionListener<VideoQueryResponse> listener) {
        HttpExecutor.execute(request, VideoQueryResponse.class, new ActionListener<VideoQueryResponse>() {
            @Override
            public void actionFinished(BaseRequest req, HttpResponse response, VideoQueryResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    putVideos(content.getVideos());
                    StringUtils.save(context, "KEY_FILE_VIDEO_LIST", new ArrayList<Video>(videos.values()));
                }
                if (listener != null) {
                    listener.actionFinished(req, response, content);
                }
            }
        });
    }

    public Video getVideo(int videoId) {
        return videos.get(videoId);
    }

    /** The video whose download (DownloadManager.videoFile) has this file name. */
    public Video getVideoByFileName(String fileName) {
        for (Video video : videos.values()) {
            if (video.getFile() != null && fileName.equals(DownloadManager.getInstance().fileNameFromUrl(video.getFile()))) {
                return video;
            }
        }
        return null;
    }

    public List<CdnInfo> getAllCDNs() {
        return SystemConfigManager.getInstance().getCDNs();
    }

    /** The CDN the user chose, null while none is chosen (or it left the config). */
    public CdnInfo getCurrentCdn() {
        for (CdnInfo cdn : getAllCDNs()) {
            if (cdn.getHost().equals(currentHost)) {
                return cdn;
            }
        }
        return null;
    }

    /** Kept in the preferences once init has run. */
    public void setCurrentCdn(CdnInfo cdn) {
        currentHost = cdn.getHost();
        if (context != null) {
            PrefUtils.getPreferences(context).edit().putString("KEYSP_CURRENT_CDN", currentHost).apply();
        }
    }

    /** There are two CDNs or more and the URL lies on one of them. */
    public boolean isCdnAvailable(String url) {
        List<CdnInfo> cdns = getAllCDNs();
        String host = UrlUtils.getHost(url);
        if (cdns.size() > 1 && host != null) {
            for (CdnInfo cdn : cdns) {
                if (host.equals(cdn.getHost())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canSwitchCdn(Video video) {
        return video != null && isCdnAvailable(video.getUrl());
    }

    /** The URL on the chosen CDN, when it lies on a CDN; else the URL itself. */
    public String resolveUrl(String url) {
        CdnInfo cdn = getCurrentCdn();
        if (cdn == null || !isCdnAvailable(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        int port = uri.getPort();
        return uri.buildUpon().encodedAuthority(port < 0 ? cdn.getHost() : cdn.getHost() + ":" + port).build().toString();
    }

    private void putVideos(List<Video> list) {
        if (list != null) {
            for (Video video : list) {
                videos.put(video.getId(), video);
            }
        }
    }
}
