package app.core.base.bean;

/**
 * An ad of the app's own ad server: an image or a video (downloaded ahead), shown for a duration
 * (ms, null for the default), with a landing page.
 */
public class Advert {

    private int id;
    private String title;
    private String content;
    private String imageUrl;
    private String videoUrl;
    private String landingUrl;
    private Long duration;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public Long getDuration() {
        return duration;
    }
}
