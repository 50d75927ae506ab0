package shared.core.base.model;

/**
 * The app-update entry of the training home: its picture and URL, and whether the URL is an APK
 * to download (through the full-screen ad) rather than a page to open.
 */
public class AppUpdateInfo {

    private boolean downloadApk;
    private String url;
    private String photo;

    public boolean isDownloadApk() {
        return downloadApk;
    }

    public String getUrl() {
        return url;
    }

    public String getPhoto() {
        return photo;
    }
}
