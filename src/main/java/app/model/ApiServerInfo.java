package app.model;

/**
 * A server of the app: its name, the base URL of its API and the host of its images.
 */
public class ApiServerInfo {

    private String name;
    private String apiHost;
    private String imageHost;

    public void setName(String name) {
        this.name = name;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getImageHost() {
        return imageHost;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }
}
