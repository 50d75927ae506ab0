package shared.core.base.model.response;

/**
 * The common part of every server answer: a status and a message for the user. Status 1 is
 * success (as SharePosterManager's reply from its cache says) and 401 a session the server no
 * longer accepts.
 */
public class ApiResponse {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_TOKEN_INVALID = 401;

    private int status = -1;
    private String message;

    public static boolean isSuccess(ApiResponse response) {
        return response != null && response.isSuccess();
    }

    public static boolean isTokenInvaild(ApiResponse response) {
        return response != null && response.isTokenInvaild();
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isTokenInvaild() {
        return status == STATUS_TOKEN_INVALID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }
}
