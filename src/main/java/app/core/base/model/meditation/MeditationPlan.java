package app.core.base.model.meditation;

/**
 * A meditation plan: its texts, images, author page and sessions as a comma list of ids.
 */
public class MeditationPlan {

    private int id;
    private String title;
    private String content;
    private String image;
    private String bgImage;
    private String authorUrl;
    private String meditations;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getMeditations() {
        return meditations;
    }
}
