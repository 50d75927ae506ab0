package app.core.common.model;

/**
 * A campaign page: its URL (an app URL such as /weexWeb opens inside the app), the URL of its
 * description and its images.
 */
public class WebPage {

    private String url;
    private String descUrl;
    private String image;
    private String imageBg;

    public String getUrl() {
        return url;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public String getImage() {
        return image;
    }

    public String getImageBg() {
        return imageBg;
    }
}
