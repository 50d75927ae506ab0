package shared.core.base.bean;

/**
 * A picture laid over a program's video for a while: its image and how long it stays (seconds).
 */
public class ProgramPaster {

    private String photo;
    private int duration;

    public String getPhoto() {
        return photo;
    }

    public int getDuration() {
        return duration;
    }
}
