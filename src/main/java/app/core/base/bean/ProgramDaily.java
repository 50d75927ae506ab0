package app.core.base.bean;

/**
 * One day of a program: the video trained that day.
 */
public class ProgramDaily {

    private int id;
    private int programId;
    private int videoId;

    public int getId() {
        return id;
    }

    public int getProgramId() {
        return programId;
    }

    public int getVideoId() {
        return videoId;
    }
}
