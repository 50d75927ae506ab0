package app.core.base.bean.response;

import shared.core.base.model.response.ApiResponse;

/**
 * The user's state in one program (the server also sends the days finished; no screen shows them).
 */
public class ProgramStateResponse extends ApiResponse {
}
