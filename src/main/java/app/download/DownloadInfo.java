package app.download;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A download record: its items (URL and local file each), in order. Two records are equal when
 * their items have the same URLs and files. Kept as JSON in DownloadManager's list.
 */
public class DownloadInfo {

    private List<DownloadItem> items = new ArrayList<DownloadItem>();
    private String extra;
    private boolean onlyWifi;

    public void addItems(DownloadItem... items) {
        Collections.addAll(this.items, items);
    }

    public List<DownloadItem> getItems() {
        return items;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** A Wi-Fi-only download stops when Wi-Fi drops (DownloadPool). */
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    private List<String> keys() {
        List<String> keys = new ArrayList<String>();
        for (DownloadItem item : items) {
            keys.add(item.getUrl() + "\n" + item.getFile());
        }
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadInfo && keys().equals(((DownloadInfo) o).keys());
    }

    @Override
    public int hashCode() {
        return keys().hashCode();
    }

    public static boolean isMatchUrl(DownloadInfo info, String url, boolean fullyMatch) {
        return isMatchUrl(info, fullyMatch, url);
    }

    /** Fully: the record's URLs are exactly these. Else: the record holds all of them. */
    public static boolean isMatchUrl(DownloadInfo info, boolean fullyMatch, String... urls) {
        Set<String> own = new HashSet<String>();
        for (DownloadItem item : info.items) {
            own.add(item.getUrl());
        }
        List<String> wanted = Arrays.asList(urls);
        return fullyMatch ? own.equals(new HashSet<String>(wanted)) : own.containsAll(wanted);
    }

    /** Every item's file is there (a download writes to a part file and renames it when complete). */
    public static boolean isDownloadFinished(DownloadInfo info) {
        for (DownloadItem item : info.items) {
            if (item.getFile() == null || !new File(item.getFile()).exists()) {
                return false;
            }
        }
        return true;
    }
}
