package app.core.common.model.response;

import shared.core.base.model.response.ApiResponse;

/**
 * The paid orders of this device that no user holds, as the membership deadline they add up to
 * (0 when none is paid).
 */
public class DeviceOrdersResponse extends ApiResponse {

    private long deadline;

    public long getDeadline() {
        return deadline;
    }
}
