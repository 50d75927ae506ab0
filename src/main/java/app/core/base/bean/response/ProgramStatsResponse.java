package app.core.base.bean.response;

import java.util.List;

import app.store.base.bean.VideoStat;
import shared.core.base.model.response.ApiResponse;

/**
 * The user's training stats: when each video was last watched.
 */
public class ProgramStatsResponse extends ApiResponse {

    private List<VideoStat> videoStats;

    public List<VideoStat> getVideoStats() {
        return videoStats;
    }
}
