/*
 * Keeps an in-memory catalog of videos keyed by id, plus an ordered list of the ids that
 * VideoBean.isSingle accepts, and writes both to the file cache under fixed keys after every
 * change. loadFromDisk restores both at start-up. syncVideos either answers from memory when the
 * stored version matches the configured one, or downloads the whole library, rebuilds the id list
 * and merges the videos. fetchVideosByIds merges extra videos and posts a notification, and
 * putVideos is the merge point for both network paths. The id list is guarded by its own monitor,
 * while the map is a concurrent map that putVideos also locks on this.
 */
package com.talrizo.core.model.video;

import android.content.Context;

import com.talrizo.core.api.DefaultResponse;
import com.talrizo.core.api.video.request.VideoLibraryRequest;
import com.talrizo.core.api.video.request.VideosByIdsRequest;
import com.talrizo.core.app.BaseModel;
import com.talrizo.core.app.ContextHolder;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.business.config.ConfigManager;
import com.talrizo.core.business.file.FileManager;
import com.talrizo.core.data.DataList;
import com.talrizo.core.data.PreferenceStore;
import com.talrizo.core.network.http.HttpClient;
import com.talrizo.core.network.http.Request;
import com.talrizo.core.network.http.Response;
import com.talrizo.core.thread.IoExecutor;
import com.talrizo.core.util.FileCacheUtil;
import com.talrizo.core.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoLibrary extends BaseModel {
	public static final VideoLibrary instance = new VideoLibrary();


    public static final String[] TIME_LABELS = new String[]{
            "全部时间",
            "5分钟",
            "10分钟",
            "15分钟",
            "20分钟",
            "20分钟以上",
    };

    public static enum TIME_FILTER{
        TIME_ALL,
        TIME_LT_5,
        TIME_5_T_10,
        TIME_10_T_15,
        TIME_15_T_20,
        TIME_MT_20,
    }

    /**
     * Same order and length (six) as TIME_LABELS, so one index picks both a label and its filter.
     */
    public static final TIME_FILTER[] TIME_FILTERS = new TIME_FILTER[]{
            TIME_FILTER.TIME_ALL,
            TIME_FILTER.TIME_LT_5,
            TIME_FILTER.TIME_5_T_10,
            TIME_FILTER.TIME_10_T_15,
            TIME_FILTER.TIME_15_T_20,
            TIME_FILTER.TIME_MT_20,
    };

    public static final String[] PART_LABELS = new String[]{
            "全部部位",
            "全身",
            "胸部",
            "背部",
            "肩部",
            "手臂",
            "腹部",
            "腿部",
            "臀部",
    };



    // 单项
    private DataList<Integer> singleVideoIds = new DataList<Integer>();

    // 全部
    private Map<Integer, VideoBean> videoMap = new ConcurrentHashMap<Integer, VideoBean>();


	public static VideoLibrary getInstance(){
		return instance;
	}

    /**
     * Writes each video's JSON through FileManager under the video's own file name, but only when
     * FileManager already reports an existing file for that name; videos without one are skipped.
     * Any exception silently ends the loop, leaving later videos unwritten.
     */
    private void saveVideoFiles(Collection<VideoBean> videos){
		try {
			if(videos==null||videos.isEmpty())return;
			for(VideoBean video : videos){
                File file = FileManager.getInstance().getFile(video.getFile());
				if(file==null||!file.exists())continue;

				FileManager.getInstance().saveFile(video.getFile(), JsonUtil.toJson(video));
			}
		} catch (Exception e) {}
	}

	/**
	 * The two keys must match the ones loadFromDisk reads; both structures are rewritten whole on
	 * every call.
	 */
	private void persist(Context context){
        FileCacheUtil.save(context, "KEY_FILE_SINGLE_VIDEOS", singleVideoIds);
		FileCacheUtil.save(context, "KEY_FILE_VIDEOS_3", videoMap);
	}

    /**
     * Appends cached ids without clearing, so a second call duplicates them, whereas the map merge
     * replaces entries with equal ids. Rewriting the per-video files runs on the IO executor so
     * the caller does not wait on disk writes.
     */
    public void loadFromDisk(final Context context){
        List<Integer> lst = FileCacheUtil.loadList(context, "KEY_FILE_SINGLE_VIDEOS", Integer.class);
        if(lst!=null){
            synchronized (singleVideoIds) {
                singleVideoIds.addAll(lst);
            }
        }

        final Map<Integer, VideoBean> all = FileCacheUtil.loadMap(context, "KEY_FILE_VIDEOS_3", Integer.class, VideoBean.class);
        if(all!=null&&all.size()>0) {
            videoMap.putAll(all);

            IoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoFiles(all.values());
                }
            });
        }
    }

    /**
     * A download is skipped only when both versions are non-null and equal ignoring case and the
     * id list is non-empty; e.g. local "7" and remote "7" with ids loaded answers at once, while a
     * null remote version or an empty list, as after clear, always downloads.
     */
    public void syncVideos(final Context context, final HttpClient.Callback<VideoListResponse> callback){
        final String localVersoin = PreferenceStore.getInstance().getString("KEYSC_S_VIDEO_VERSION");

        final String remoteVersion = ConfigManager.getInstance().getVideoVersion();

        boolean needDownload = true;
        if( remoteVersion != null && localVersoin != null && remoteVersion.equalsIgnoreCase(localVersoin) ){
            needDownload = false;
        }

        if(singleVideoIds.size()>0&&!needDownload){
            if(callback!=null){
                VideoListResponse resp = new VideoListResponse();
                resp.setVideos(getSingleVideos());
                // The cached answer passes a null request and a fresh DefaultResponse.
                callback.onResult(null, new DefaultResponse(), resp);
            }
            return;
        }

        HttpClient.execute(new VideoLibraryRequest(context), VideoListResponse.class, new HttpClient.Callback<VideoListResponse>() {
            @Override
            public void onResult(Request code, Response info, final VideoListResponse resp) {
                if(resp!=null&&resp.getVideos()!=null) {
                    // Clearing and refilling under the list's lock means getSingleVideos sees
                    // either the old or the new list, never a half-built one; the beans are merged
                    // only afterwards, so a read in between skips new ids not yet in the map.
                    synchronized (singleVideoIds) {
                        singleVideoIds.clear();

                        for (VideoBean v : resp.getVideos()) {
                            if (VideoBean.isSingle(v))
                                singleVideoIds.add(v.getId());
                        }
                    }
                    putVideos(resp.getVideos());

                    // The version is stored only after a reply that carries a video list, so a
                    // failed download keeps the old version and the next call retries; the
                    // callback below still runs with the null or empty reply.
                    PreferenceStore.getInstance().putLong("KEYSC_L_VIDEO_LIBRARY_LAST_UPDATE_TIME", System.currentTimeMillis());

                    PreferenceStore.getInstance().putString("KEYSC_S_VIDEO_VERSION", remoteVersion);
                    PreferenceStore.getInstance().commit();

                    saveVideoFiles(resp.getVideos());
                }

                if (callback != null) {
                    callback.onResult(code, info, resp);
                }
            }});
    }

	public void fetchVideosByIds(final Context context, List<Integer> ids, final HttpClient.Callback<VideoListResponse> callback){
		HttpClient.execute(new VideosByIdsRequest(context, ids), VideoListResponse.class, new HttpClient.Callback<VideoListResponse>() {
			@Override
			public void onResult(Request code, Response info, final VideoListResponse resp) {
                if(resp!=null&&resp.getVideos()!=null){
                    // Merges into the map only; the single-id list stays as it was, and the
                    // notification is posted only when a list came back.
                    getInstance().putVideos(resp.getVideos());
                    saveVideoFiles(resp.getVideos());
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_VIDEO_GET", null);
                }
				if(callback!=null)callback.onResult(code, info, resp);
			}});
	}

	/**
	 * Null entries are skipped and a later bean with a repeated id replaces the earlier one. Both
	 * caches are rewritten after any non-empty list, even one holding only nulls.
	 */
	public void putVideos(List<VideoBean> lst){
		if(lst==null||lst.size()==0)return;
		synchronized (this) {
			for(VideoBean v : lst){
				if(v==null)continue;
				videoMap.put(v.getId(), v);
			}
		}
		persist(ContextHolder.getInstance().getContext());
	}

	/**
	 * Returns null for an id that was never merged.
	 */
	public VideoBean getVideo(int id){
		return videoMap.get(id);
	}

    /**
     * Builds a new list in id-list order, dropping ids whose bean is missing from the map.
     */
    public List<VideoBean> getSingleVideos(){
        List<VideoBean> lst = new ArrayList<VideoBean>();
        synchronized (singleVideoIds) {
            for (Integer id : singleVideoIds) {
                VideoBean v = getVideo(id);
                if(v!=null)lst.add(v);
            }
        }
        return lst;
    }

    /**
     * The stored version is left in place, but the empty id list alone forces the next syncVideos
     * to download.
     */
    public void clear(Context context){
        synchronized (singleVideoIds) {
            singleVideoIds.clear();
        }
        videoMap.clear();
        persist(context);
    }
}
