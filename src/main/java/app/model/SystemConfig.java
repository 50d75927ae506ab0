package app.model;

import java.util.Map;

import shared.core.base.model.response.ApiResponse;

/**
 * The server's system config: flags and settings by name, each value a string (some hold JSON).
 */
public class SystemConfig extends ApiResponse {

    private Map<String, Object> configs;

    public Map<String, Object> getConfigs() {
        return configs;
    }
}
