package com.talrizo.core.model.video;

import android.content.Context;

import com.talrizo.core.api.DefaultResponse;
import com.talrizo.core.api.video.request.VideoLibraryRequest;
import com.talrizo.core.api.video.request.VideosByIdsRequest;
import com.talrizo.core.app.BaseModel;
import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.NotificationCenter;
import app.core.base.bean.Video;
import app.core.base.bean.response.VideoQueryResponse;
import app.config.SystemConfigManager;
import com.talrizo.core.business.file.FileManager;
import com.talrizo.core.data.DataList;
import app.core.common.manager.KeyValueStore;
import app.store.largefile.HttpExecutor;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import com.talrizo.core.thread.IoExecutor;
import com.talrizo.core.util.StringUtils;
import com.talrizo.core.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of videos keyed by id, plus the ids of the single videos, mirrored to disk
 * through StringUtils.
 */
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
    private Map<Integer, Video> videoMap = new ConcurrentHashMap<Integer, Video>();


	public static VideoLibrary getInstance(){
		return instance;
	}

    /**
     * Only rewrites files that already exist on disk; it never creates new ones. Any exception
     * silently stops the rest of the batch.
     */
    private void saveVideoFiles(Collection<Video> videos){
		try {
			if(videos==null||videos.isEmpty())return;
			for(Video video : videos){
                File file = FileManager.getInstance().getFile(video.getFile());
				if(file==null||!file.exists())continue;

				FileManager.getInstance().saveFile(video.getFile(), JsonUtils.toJson(video));
			}
		} catch (Exception e) {}
	}

	/**
	 * These keys must match the ones read in loadFromDisk, or cached data is lost on the next
	 * start.
	 */
	private void persist(Context context){
        StringUtils.save(context, "KEY_FILE_SINGLE_VIDEOS", singleVideoIds);
		StringUtils.save(context, "KEY_FILE_VIDEOS_3", videoMap);
	}

    /**
     * Merges into the current contents rather than replacing them, so calling it twice can add
     * duplicate ids to the single list.
     */
    public void loadFromDisk(final Context context){
        List<Integer> lst = StringUtils.loadList(context, "KEY_FILE_SINGLE_VIDEOS", Integer.class);
        if(lst!=null){
            synchronized (singleVideoIds) {
                singleVideoIds.addAll(lst);
            }
        }

        final Map<Integer, Video> all = StringUtils.loadMap(context, "KEY_FILE_VIDEOS_3", Integer.class, Video.class);
        if(all!=null&&all.size()>0) {
            videoMap.putAll(all);

            // Refreshing the per-video files is disk work, so it runs on the IO executor.
            IoExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    saveVideoFiles(all.values());
                }
            });
        }
    }

    public void syncVideos(final Context context, final HttpExecutor.ActionListener<VideoQueryResponse> callback){
        final String localVersoin = KeyValueStore.getInstance().getString("KEYSC_S_VIDEO_VERSION");

        final String remoteVersion = SystemConfigManager.getInstance().getVideoVersion();

        boolean needDownload = true;
        // A null version on either side forces a download; versions are compared ignoring case.
        if( remoteVersion != null && localVersoin != null && remoteVersion.equalsIgnoreCase(localVersoin) ){
            needDownload = false;
        }

        // The cache is only served when it already holds single ids, even if the versions match.
        if(singleVideoIds.size()>0&&!needDownload){
            if(callback!=null){
                VideoQueryResponse resp = new VideoQueryResponse();
                resp.setVideos(getSingleVideos());
                // A reply served from the cache has no request, so code is null here.
                callback.actionFinished(null, new DefaultResponse(), resp);
            }
            return;
        }

        HttpExecutor.execute(new VideoLibraryRequest(context), VideoQueryResponse.class, new HttpExecutor.ActionListener<VideoQueryResponse>() {
            @Override
            public void actionFinished(BaseRequest code, HttpResponse info, final VideoQueryResponse resp) {
                if(resp!=null&&resp.getVideos()!=null) {
                    // The list is cleared and refilled under the same lock getSingleVideos uses,
                    // so readers never see it half rebuilt.
                    synchronized (singleVideoIds) {
                        singleVideoIds.clear();

                        for (Video v : resp.getVideos()) {
                            if (Video.isSingle(v))
                                singleVideoIds.add(v.getId());
                        }
                    }
                    putVideos(resp.getVideos());

                    KeyValueStore.getInstance().putLong("KEYSC_L_VIDEO_LIBRARY_LAST_UPDATE_TIME", System.currentTimeMillis());

                    // The version is stored only after a usable response, so a failed request
                    // leaves the old version and the next call retries.
                    KeyValueStore.getInstance().putString("KEYSC_S_VIDEO_VERSION", remoteVersion);
                    KeyValueStore.getInstance().commit();

                    saveVideoFiles(resp.getVideos());
                }

                // Always called, including on failure with a null resp.
                if (callback != null) {
                    callback.actionFinished(code, info, resp);
                }
            }});
    }

	public void fetchVideosByIds(final Context context, List<Integer> ids, final HttpExecutor.ActionListener<VideoQueryResponse> callback){
		HttpExecutor.execute(new VideosByIdsRequest(context, ids), VideoQueryResponse.class, new HttpExecutor.ActionListener<VideoQueryResponse>() {
			@Override
			public void actionFinished(BaseRequest code, HttpResponse info, final VideoQueryResponse resp) {
                if(resp!=null&&resp.getVideos()!=null){
                    getInstance().putVideos(resp.getVideos());
                    saveVideoFiles(resp.getVideos());
                    // Posted only when the response carried videos.
                    NotificationCenter.getInstance().postNotification("NOTIFICATION_VIDEO_GET", null);
                }
				if(callback!=null)callback.actionFinished(code, info, resp);
			}});
	}

	/**
	 * Null entries are skipped; an empty or null list does not trigger a write.
	 */
	public void putVideos(List<Video> lst){
		if(lst==null||lst.size()==0)return;
		synchronized (this) {
			for(Video v : lst){
				if(v==null)continue;
				videoMap.put(v.getId(), v);
			}
		}
		// Runs on every non-empty batch and writes the whole map, outside the lock.
		persist(AppInfo.getInstance().getContext());
	}

	public Video getVideo(int id){
		return videoMap.get(id);
	}

    /**
     * Ids with no bean in the map are dropped; the result is a new list.
     */
    public List<Video> getSingleVideos(){
        List<Video> lst = new ArrayList<Video>();
        synchronized (singleVideoIds) {
            for (Integer id : singleVideoIds) {
                Video v = getVideo(id);
                if(v!=null)lst.add(v);
            }
        }
        return lst;
    }

    /**
     * Also writes the empty state so the next loadFromDisk starts empty.
     */
    public void clear(Context context){
        synchronized (singleVideoIds) {
            singleVideoIds.clear();
        }
        videoMap.clear();
        persist(context);
    }
}
