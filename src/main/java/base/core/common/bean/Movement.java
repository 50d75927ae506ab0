package base.core.common.bean;

/**
 * A movement of a structured training: its video (data) with its size, and its spoken title.
 */
public class Movement {

    private String data;
    private long dataSize;
    private String titleAudio;

    public String getData() {
        return data;
    }

    public long getDataSize() {
        return dataSize;
    }

    public String getTitleAudio() {
        return titleAudio;
    }
}
