/*
 * Keeps the app's list of download records, maps remote URLs to local file paths under external
 * storage, and builds DownloadParams lists from Movement and Video beans. startDownload and
 * enqueueJob turn params into a DownloadInfo, swap in an equal stored record when one exists, and
 * hand a DownloadJob to the DownloadPool singleton. The single downloadListener attached to new
 * jobs writes the whole record list back to storage while jobs progress and when they finish. load
 * reads stored records, moves nested video files up into the video directory, then rebuilds
 * records for video files that have none.
 */
package app.download;

import android.content.Context;
import android.os.Environment;

import base.core.common.bean.Movement;
import app.core.base.bean.Video;
import base.core.common.bean.structured.ContentGroup;
import base.core.common.bean.structured.ContentItem;
import app.core.base.cache.BaseCache;
import base.core.common.manager.movement.MovementDatabase;
import base.core.common.manager.syllabus.StudyDay;
import base.core.common.manager.syllabus.StudyPlan;
import app.core.base.manager.video.CdnManager;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.app.LinkUtils;
import com.talrizo.core.data.DataList;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reached through getInstance; load overrides the BaseCache hook to restore records from storage.
 */
public class DownloadManager extends BaseCache {

    /**
     * One file to fetch: url is the source, file the destination path, extra the JSON of the
     * source bean, length the expected byte count (0 when unknown), and insertToSystem is copied
     * onto the item.
     */
    public static final class DownloadParams {
        public String url;
        public String file;
        public String extra;
        public long length;
        public boolean insertToSystem;
    }

    private static final DownloadManager instance = new DownloadManager();

    /**
     * Persisted under the key KEY_FILE_DOWNLOAD_INFO; the lookup loops synchronize on this list
     * object.
     */
    private DataList<DownloadInfo> downloadInfos = new DataList<DownloadInfo>();


    // region 可根据url找到下载文件
    public DownloadInfo findInfo(String url) {
        return findInfoMatching(url, true);
    }

    /**
     * Returns the first record that DownloadInfo.isMatchUrl accepts for this URL, passing
     * fullyMatch through; any exception during the scan is treated as no match and gives null.
     */
    public DownloadInfo findInfoMatching(String url, boolean fullyMatch) {
        try {
            synchronized (downloadInfos) {
                for (DownloadInfo info : downloadInfos) {
                    if (DownloadInfo.isMatchUrl(info, url, fullyMatch)) {
                        return info;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public String fileNameFromUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            String fileName = parsedUrl.getFile().replace("/", "");
            if (fileName.contains("@")) {
                return fileName.substring(0, fileName.indexOf("@"));
            } else {
                return fileName;
            }
        } catch (MalformedURLException e) {
            return url.replace("/", "_");
        }
    }

    public String audioFileName(String url) {
        return fileNameFromUrl(url) + ".mp3";
    }

    public String audioFilePath(String url) {
        return movementDir() + "/" + audioFileName(url);
    }

    /**
     * Always built on the external storage root; movement video and audio files share this folder,
     * and getAllDownloadedMovements scans it.
     */
    public File movementDir() {
        return new File(Environment.getExternalStorageDirectory(), "TalriZo/structed");
    }

    public String movementFilePath(String url) {
        return movementDir() + "/" + videoFileName(url);
    }

    public String videoFileName(String url) {
        return fileNameFromUrl(url) + ".mp4";
    }
    // endregion
    
    

    // region 保存下载信息

    DownloadJob.JobObserver downloadListener = new DownloadJob.JobObserver() {

        // One listener instance is attached to every job this class creates, so this timestamp
        // throttles saves across all jobs together, not per job.
        long lastSaveTime = 0;

        @Override
        public void onProgress(DownloadJob job, DownloadItem downloadItem) {
            // persist at most once every two seconds while downloading
            long time = System.currentTimeMillis();
            // Starting from 0, the first callback always saves; with callbacks at t, t+1500 and
            // t+2000 ms, only t and t+2000 write.
            if (time - lastSaveTime >= 2000) {
                lastSaveTime = time;
                try {
                    saveInfos(AppInfo.getInstance().getContext());
                } catch(Exception ex) {}
            }
        }

        @Override
        public void onFinished(DownloadJob job) {
            try {
                // Saves regardless of the throttle so the final state of a finished job is stored.
                saveInfos(AppInfo.getInstance().getContext());
            } catch(Exception ex) {
            }
        }
    };



    private void saveInfos(Context context) {
        // Writes the entire list each time; load reads it back under the same key.
        StringUtils.save(context, "KEY_FILE_DOWNLOAD_INFO", downloadInfos);
    }

    public String buildFilePath(String folder, String finalPath) {
        return folder + "/" + fileNameFromUrl(finalPath);
    }

    /**
     * Builds one item per param in list order, then replaces the new record with an equal one
     * already stored, so callers share the stored instance and its progress state. An empty params
     * list yields a record with no items.
     */
    private DownloadInfo createInfo(List<DownloadParams> params) {
        DownloadInfo info = new DownloadInfo();
        for (DownloadParams param : params) {
            DownloadItem item = new DownloadItem();
            item.setUrl(param.url);
            item.setFile(param.file);
            item.setExtra(param.extra);
            item.setInsertToSystem(param.insertToSystem);
            item.setLengthPrefer(param.length);
            info.addItems(item);
        }
        synchronized (downloadInfos) {
            for (DownloadInfo stored : downloadInfos) {
                if (stored.equals(info)) {
                    info = stored;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * Collects the non-null URLs in param order; a null list gives an empty list.
     */
    private List<String> getUrls(List<DownloadParams> params) {
        List<String> urls = new ArrayList<String>();
        if (params != null) {
            for (DownloadParams param : params) {
                if (param.url != null) {
                    urls.add(param.url);
                }
            }
        }
        return urls;
    }


    /**
     * Creates a one-item record whose file is the URL-derived name inside folder; no length hint
     * is set.
     */
    private DownloadInfo createSingleInfo(String folder, String finalPath, String extra) {
        DownloadInfo info = new DownloadInfo();
        DownloadItem item = new DownloadItem();
        item.setFile(buildFilePath(folder, finalPath));
        item.setUrl(finalPath);
        item.setExtra(extra);
        info.addItems(item);
        synchronized (downloadInfos) {
            for (DownloadInfo stored : downloadInfos) {
                if (stored.equals(info)) {
                    info = stored;
                    break;
                }
            }
        }
        return info;
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Reuses any pooled job that fully matches finalUrl. Otherwise the record built here is queued
     * but not added to downloadInfos, so it is only persisted if an equal stored record was found.
     */
    public DownloadJob enqueueJob(String folder, String finalUrl) {
        DownloadJob job = DownloadPool.getInstance().findJobByUrl(finalUrl);
        if (job == null) {
            DownloadInfo info = createSingleInfo(folder, finalUrl, null);
            synchronized (downloadInfos) {
                for (DownloadInfo stored : downloadInfos) {
                    if (stored.equals(info)) {
                        info = stored;
                        break;
                    }
                }
            }
            job = new DownloadJob(info);
            job.addListener(downloadListener);
            // enqueue may hand back an already-queued job with an equal record instead of this
            // one.
            job = DownloadPool.getInstance().enqueue(job);
        }
        return job;
    }



    /**
     * Produces up to two params per movement: the video from getData with its size as the length
     * hint, and the title audio with length 0. Both carry the same movement JSON as extra.
     * Movements with neither URL add nothing, and a null collection gives an empty list.
     */
    public List<DownloadParams> createMovementDownloadParams(Collection<Movement> demos) {
        List<DownloadParams> downloadParams = new ArrayList<DownloadParams>();
        if (demos != null) {
            for (Movement demo : demos) {
                if (demo.getData() != null) {
                    DownloadParams params = new DownloadParams();
                    params.url = demo.getData();
                    params.file = movementFilePath(demo.getData());
                    params.extra = JsonUtils.toJson(demo);
                    params.length = demo.getDataSize();
                    downloadParams.add(params);
                }
                if (demo.getTitleAudio() != null) {
                    DownloadParams params = new DownloadParams();
                    params.url = demo.getTitleAudio();
                    params.file = audioFilePath(demo.getTitleAudio());
                    params.extra = JsonUtils.toJson(demo);
                    params.length = 0L;
                    downloadParams.add(params);
                }
            }
        }
        return downloadParams;
    }

    public List<DownloadParams> createMovementDownloadParams(Movement... demos) {
        return createMovementDownloadParams(Arrays.asList(demos));
    }



    /**
     * getFileSize is treated as megabytes and truncated to whole bytes: 1.5 gives 1.5 × 1048576 =
     * 1572864. These files go to the video directory with no extension added, unlike movement
     * files.
     */
    public List<DownloadParams> createVideoDownloadParams(Collection<Video> videos) {
        List<DownloadParams> downloadParams = new ArrayList<DownloadParams>();
        if (videos != null) {
            for (Video video : videos) {
                DownloadParams params = new DownloadParams();
                params.url = video.getFile();
                params.file = videoFilePath(video.getFile());
                params.extra = JsonUtils.toJson(video);
                params.length = (long)(video.getFileSize().doubleValue() * 1024.0 * 1024.0);
                downloadParams.add(params);
            }
        }
        return downloadParams;
    }
    public List<DownloadParams> createVideoDownloadParams(Video... videos) {
        return createVideoDownloadParams(Arrays.asList(videos));
    }


    /**
     * Order matters: migrateVideoFiles must run first so nested files sit at the top level when
     * restoreVideoInfos scans it, and restoreVideoInfos uses findInfo over the records just loaded
     * to skip videos that already have one.
     */
    @Override
    protected void load(Context context) {
        List<DownloadInfo> infos = StringUtils.loadList(context, "KEY_FILE_DOWNLOAD_INFO",
                DownloadInfo.class);
        if (infos != null) {
            downloadInfos.addAll(infos);
        }
        migrateVideoFiles();
        restoreVideoInfos();
    }

    /**
     * File names are gathered first so the audio check is a set lookup. A movement counts only
     * when its .mp4 name maps to a Movement and it either has no title audio or the matching
     * ".mp3" name is present; any exception returns whatever was collected so far.
     */
    public List<Movement> getAllDownloadedMovements() {
        List<Movement> movements = new ArrayList<Movement>();
        try {
            File[] files = movementDir().listFiles();
            if (files != null) {
                Set<String> fileNames = new HashSet<String>();
                for (File file : files) {
                    fileNames.add(file.getName());
                }
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith(".mp4")) {
                        Movement movement = MovementDatabase.getInstance().getMovementByFileName(fileName);
                        if (movement != null && (movement.getTitleAudio() == null || movement.getTitleAudio().trim().length() == 0 || fileNames.contains(audioFileName(movement.getTitleAudio())))) {
                            movements.add(movement);

                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return movements;
    }

    /**
     * Every entry in the video directory whose name CdnManager maps to a Video is included; errors
     * return the partial list.
     */
    public List<Video> getAllDownloadedVideos() {
        List<Video> videos = new ArrayList<Video>();
        try {
            File[] files = videoDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    Video video = CdnManager.getInstance().getVideoByFileName(file.getName());
                    if (video != null) {
                        videos.add(video);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return videos;
    }

    /**
     * All given URLs go to isMatchUrl in one call; a null list throws inside the try and gives
     * null.
     */
    public DownloadInfo getDownloadInfo(List<String> rUrlArray, boolean fullMatch) {
        try {
            synchronized (downloadInfos) {
                for (DownloadInfo info : downloadInfos) {
                    if (DownloadInfo.isMatchUrl(info, fullMatch, rUrlArray.toArray(new String[0]))) {
                        return info;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns the live list itself, so callers' changes affect what is saved.
     */
    public DataList<DownloadInfo> getDownloadInfos() {
        return downloadInfos;
    }

    public DownloadJob getDownloadJob(List<String> surls, boolean fullMatch) {
        return DownloadPool.getInstance().getJob(surls, fullMatch);
    }


    /**
     * The day caches its URL set: a non-empty cached set is returned as is. Otherwise video ids
     * from the day's links map to Video file URLs, and content group ids map to each movement's
     * data URL plus its title audio when set. An empty result is cached but is recomputed on the
     * next call because of the size check.
     */
    public Set<String> getSyllabusDayDownloadUrls(StudyDay day) {
        if(day.getDownloadUrls().size()>0){
            return day.getDownloadUrls();
        }
        Set<String> surls = new HashSet<String>();
        Set<String> links = StudyDay.getAllLinks(day);
        DataList<Integer> ids = LinkUtils.getVideoIds(links);
        DataList<Integer> sts = LinkUtils.getStIds(links);
        for (Integer id : ids) {
            Video video = CdnManager.getInstance().getVideo(id);
            if (video != null) {
                surls.add(video.getFile());
            }
        }
        for (Integer stId : sts) {
            ContentGroup g = MovementDatabase.getInstance().getContentGroup(stId.intValue());
            if(g!=null) {
                for (ContentItem contentItem : g.getContentObj()) {
                    Movement movement   = MovementDatabase.getInstance().getMovement(contentItem.getmId());
                    if(movement !=null) {
                        surls.add(movement.getData());
                        if(movement.getTitleAudio()!=null){
                            surls.add(movement.getTitleAudio());
                        }
                    }
                }
            }
        }
        day.setDownloadUrls(surls);
        return surls;
    }

    /**
     * The job is cancelled and also removed from both pool lists, so workers will not pick it up
     * and lookups no longer find it.
     */
    public void cancelJob(DownloadJob job){
        if(job != null) {
            job.cancel();
            DownloadPool.getInstance().removeJob(job);
        }
    }

    /**
     * Each day's job is looked up by a full match on that day's URL set; days without a pooled job
     * are skipped.
     */
    public void cancelPlanJobs(StudyPlan plan) {
        if (plan != null) {
            for (StudyDay planDay : plan.getPlans()) {
                DownloadJob job = DownloadManager.getInstance()
                        .getPlanDownloadJob(planDay);
                if (job != null) {
                    cancelJob(job);
                }
            }
        }
    }

    public File videoDir() {
        return new File(Environment.getExternalStorageDirectory(), "TalriZo/video");
    }

    /**
     * The name gets no extension added, so the file is named exactly as derived from the URL.
     */
    public File videoFile(String url) {
        return new File(videoDir(), fileNameFromUrl(url));
    }

    public String videoFilePath(String url) {
        return videoFile(url).getAbsolutePath();
    }

    /**
     * Moves .mp4 files from each first-level subfolder up into the video directory, keeping any
     * top-level file of the same name, then passes the subfolder to deleteAllFilesExcept with
     * null; deeper levels are not searched.
     */
    public void migrateVideoFiles() {
        File baseDir = videoDir();
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] innerFiles = file.listFiles();
                    if (innerFiles != null) {
                        for (File innerFile : innerFiles) {
                            if (innerFile.getName().endsWith(".mp4")) {
                                File target = new File(baseDir, innerFile.getName());
                                if (!target.exists()) {
                                    innerFile.renameTo(target);
                                }
                            }
                        }
                    }
                    StringUtils.deleteAllFilesExcept(file, null);
                }
            }
        }
    }

    /**
     * For each top-level file whose name maps to a Video with no existing record, builds a
     * one-item record with its length converted from megabytes and its position set equal to that
     * length. Saves the list even when nothing was added.
     */
    public void restoreVideoInfos() {
        File[] files = videoDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) continue;
                String fileName = file.getName();
                Video video = CdnManager.getInstance().getVideoByFileName(fileName);
                if (video == null || findInfo(video.getFile()) != null) continue;
                DownloadInfo info = new DownloadInfo();
                info.setExtra(JsonUtils.toJson(video));
                DownloadItem item = new DownloadItem();
                item.setUrl(video.getFile());
                item.setFile(file.getAbsolutePath());
                item.setExtra(JsonUtils.toJson(video));
                long length = (long)(video.getFileSize().doubleValue() * 1024.0 * 1024.0);
                item.setLength(length);
                item.setPosition(item.getLength());
                info.addItems(item);
                downloadInfos.add(info);
            }
        }
        saveInfos(AppInfo.getInstance().getContext());
    }

    /**
     * With storing set, a new record is added to the list, and the list is persisted before the
     * job is queued. An existing job for an equal record is reused.
     */
    public DownloadJob startDownload(boolean storing, List<DownloadParams> params) {
        DownloadInfo info = createInfo(params);
        // When an equal record is stored, createInfo has already returned that instance, so
        // contains is true and no duplicate is added.
        if (storing && !downloadInfos.contains(info)) {
            downloadInfos.add(info);
        }
        if (storing) {
            saveInfos(AppInfo.getInstance().getContext());
        }
        // Pool lookup uses record equality; downloadListener is attached only when a new job is
        // created here.
        DownloadJob job = DownloadPool.getInstance().findJobByInfo(info);
        if (job == null) {
            job = new DownloadJob(info);
            job.addListener(downloadListener);
            job = DownloadPool.getInstance().enqueue(job);
        }
        return job;
    }

    public DownloadJob getPlanDownloadJob(StudyDay studyDay) {
        // Copies the day's URL set into a list and requires a full match.
        return this.getDownloadJob(new ArrayList<String>(getSyllabusDayDownloadUrls(studyDay)), true);
    }
}
