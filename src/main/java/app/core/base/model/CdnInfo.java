package app.core.base.model;

/**
 * A video CDN of the system config: its name shown to the user and its host.
 */
public class CdnInfo {

    private String name;
    private String host;

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }
}
