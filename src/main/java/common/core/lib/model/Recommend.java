package common.core.lib.model;

/**
 * A recommendation: a picture with a link, or a video.
 */
public class Recommend {

    private int id;
    private String photo;
    private String url;
    private String video;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo() {
        return video;
    }
}
