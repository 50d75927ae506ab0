package app.core.base.bean;

/**
 * A training video: its URLs (plain, HD, and the Qiniu ones for source other than 0 and 1), its
 * length (seconds) and calories.
 */
public class Video {

    private int id;
    private String title;
    private String photo;
    private int time;
    private int kcal;
    private String url;
    private String hdUrl;
    private int source;
    private String qiniuAndroid;
    private String qiniuUrl;
    private String file;
    private Double fileSize;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTime() {
        return time;
    }

    public int getKcal() {
        return kcal;
    }

    public String getUrl() {
        return url;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int getSource() {
        return source;
    }

    public String getQiniuAndroid() {
        return qiniuAndroid;
    }

    public String getQiniuUrl() {
        return qiniuUrl;
    }

    /** The file to download for offline use. */
    public String getFile() {
        return file;
    }

    /** Its size in MB. */
    public Double getFileSize() {
        return fileSize;
    }
}
