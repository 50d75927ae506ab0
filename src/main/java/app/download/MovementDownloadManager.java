/*
 * Keeps a separate record list for Movement downloads, read from its own storage key. Each
 * movement maps to a record with a video item and, when the title audio is non-blank, an audio
 * item, with paths built from the URL path under storageRoot. startDownload reuses an equal stored
 * record or adds a new one, then queues a job in DownloadPool; areAllDownloaded checks freshly
 * built records rather than stored ones.
 */
package app.download;

import android.content.Context;
import android.os.Environment;

import base.core.common.bean.Movement;
import app.core.base.cache.BaseCache;

import com.talrizo.core.app.AppInfo;
import com.talrizo.core.data.DataList;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.util.StringUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MovementDownloadManager extends BaseCache {

    private static final MovementDownloadManager instance = new MovementDownloadManager();

    private DataList<DownloadInfo> downloadInfos = new DataList<DownloadInfo>();

    /**
     * Removes every slash and cuts at the first '@': "/a/b.mp4@x" gives "ab.mp4".
     */
    private static String fileNameFromUrl(String url) {
        String fileName = url.replace("/", "");
        if (fileName.contains("@")) {
            return fileName.substring(0, fileName.indexOf("@"));
        } else {
            return fileName;
        }
    }

    /**
     * The items are tagged "video" and "audio" in their extra, while the record's extra holds the
     * movement JSON.
     */
    private DownloadInfo buildMovementInfo(Movement m) {
        DownloadInfo info = new DownloadInfo();
        DownloadItem videoItem = new DownloadItem();
        videoItem.setUrl(m.getData());
        videoItem.setFile(mp4File(m.getData()).getAbsolutePath());
        videoItem.setExtra("video");
        info.addItems(videoItem);
        if (m.getTitleAudio() != null && m.getTitleAudio().trim().length() > 0) {
            DownloadItem audioItem = new DownloadItem();
            audioItem.setUrl(m.getTitleAudio());
            audioItem.setFile(mp3File(m.getTitleAudio()).getAbsolutePath());
            audioItem.setExtra("audio");
            info.addItems(audioItem);
        }
        info.setExtra(JsonUtils.toJson(m));
        return info;
    }

    /**
     * Returns the stored record equal to a freshly built one; any exception gives null, and the
     * caller then adds a new record.
     */
    private DownloadInfo findExistingInfo(Movement m) {
        try {
            DownloadInfo info = buildMovementInfo(m);
            for (DownloadInfo stored : downloadInfos) {
                if (stored.equals(info)) {
                    return stored;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static MovementDownloadManager getInstance() {
        return instance;
    }

    /**
     * Joins storageRoot, the movement subfolder and the name from the URL path; any exception
     * yields a fixed relative File rather than throwing.
     */
    private File movementBaseFile(String url) {
        try {
            URL parsedUrl = new URL(url);
            String filename = fileNameFromUrl(parsedUrl.getFile());
            File path = storageRoot();
            File dir = new File(path, "TalriZo/structed");
            return new File(dir, filename);
        } catch (Exception ex) {
            return new File("error: this is a place holder!");
        }
    }

    @Override
    protected void load(Context context) {
        List<DownloadInfo> infos = StringUtils.loadList(context, "KEY_FILE_MOVEMENTS_DOWNLOAD_INFOS",
                DownloadInfo.class);
        if (infos != null) {
            downloadInfos.addAll(infos);
        }
    }

    public File mp3File(String url) {
        return new File(movementBaseFile(url).getAbsolutePath() + ".mp3");
    }

    /**
     * An empty list counts as all downloaded.
     */
    public boolean isAllDownloaded(List<Movement> movements) {
        return areAllDownloaded(movements.toArray(new Movement[0]));
    }

    /**
     * Unlike DownloadManager.movementDir, which always uses external storage, this root changes
     * when external storage is unmounted.
     */
    public File storageRoot() {
        File path = Environment.getExternalStorageDirectory();
        // fall back to internal storage when external storage is not mounted
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return AppInfo.getInstance().getContext().getFilesDir();
        }
        return path;
    }

    public File mp4File(String url) {
        return new File(movementBaseFile(url).getAbsolutePath() + ".mp4");
    }

    /**
     * Stops at the first movement not finished; no movements gives true.
     */
    public boolean areAllDownloaded(Movement... movements) {
        for (Movement m : movements) {
            if (!DownloadInfo.isDownloadFinished(buildMovementInfo(m))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one job per movement in input order, possibly an already-queued job. Records added
     * here are not saved by this method, and these jobs get no save listener.
     */
    public List<DownloadJob> startDownload(Movement... movements) {
        List<DownloadJob> results = new ArrayList<DownloadJob>();
        for (Movement m : movements) {
            DownloadInfo info = findExistingInfo(m);
            if (info == null) {
                info = buildMovementInfo(m);
                downloadInfos.add(info);
            }
            results.add(DownloadPool.getInstance().enqueue(new DownloadJob(info)));
        }
        return results;
    }
}
