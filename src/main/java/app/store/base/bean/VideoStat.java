/*
 * A plain bean pairing a video id with its last watch time; both fields are 0 until set.
 */
package app.store.base.bean;

/**
 * When the user last watched a video.
 */
public class VideoStat {

    private int videoId;
    private long updateTime;

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
