/*
 * A server answer that carries one ProgramData payload along with the common status and message.
 */
package shared.core.base.model.response;

import lib.core.base.bean.response.ProgramData;

public class RecommendResponse extends ApiResponse {

    private ProgramData data;

    public ProgramData getData() {
        return data;
    }
}
