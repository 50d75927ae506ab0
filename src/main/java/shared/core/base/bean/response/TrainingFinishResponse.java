package shared.core.base.bean.response;

import shared.core.base.model.response.ApiResponse;

/**
 * The training recorded for a finished daily or video.
 */
public class TrainingFinishResponse extends ApiResponse {

    private long userTrainingId;

    public long getUserTrainingId() {
        return userTrainingId;
    }
}
