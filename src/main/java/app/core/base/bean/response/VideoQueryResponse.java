/*
 * The answer of the video queries; CdnManager merges its videos into its cache only when the call
 * succeeds.
 */
package app.core.base.bean.response;

import java.util.List;

import app.core.base.bean.Video;
import shared.core.base.model.response.ApiResponse;

public class VideoQueryResponse extends ApiResponse {

    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
