package lib.core.common.bean;

/**
 * A full-screen ad of the main screen: its poster (content), title and the APK it offers (url).
 */
public class AdvBean {

    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
