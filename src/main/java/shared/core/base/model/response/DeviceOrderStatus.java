package shared.core.base.model.response;

/**
 * The answer about one device order: the order, once created or paid.
 */
public class DeviceOrderStatus extends ApiResponse {

    private DeviceOrder deviceOrder;

    public DeviceOrder getDeviceOrder() {
        return deviceOrder;
    }

    /** An order this TV made on the server for one product. */
    public static class DeviceOrder {

        private long id;

        public long getId() {
            return id;
        }
    }
}
