/*
 * A plain data holder for one meditation session as the server sends it; MeditationListResponse
 * carries a list of them.
 */
package app.core.base.model.meditation;

/**
 * One session of a meditation plan: its audio, images, length (seconds) and author.
 */
public class MeditationItem {

    /**
     * The id by which a plan's comma list of sessions names this item.
     */
    private int id;
    private String title;
    private String audio;
    private String image;
    private String bgImage;
    private int time;
    private String author;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    public String getBgImage() {
        return bgImage;
    }

    public int getTime() {
        return time;
    }

    public String getAuthor() {
        return author;
    }
}
