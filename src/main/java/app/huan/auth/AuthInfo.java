/*
 * A mutable holder of device credentials: each is a string set by its own setter without checks,
 * so any field left unset stays null.
 */
package app.huan.auth;

/**
 * A Huan TV device's credentials as AuthInfoLoader reads them, with the source they came from.
 */
public class AuthInfo {

    private String deviceNum;
    private String activeKey;
    private String didToken;
    private String deviceModel;
    private String token;
    private String huanId;
    private String source;

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setActiveKey(String activeKey) {
        this.activeKey = activeKey;
    }

    public void setDidToken(String didToken) {
        this.didToken = didToken;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * The token is the one credential this class lets callers read back; it is null until setToken
     * runs.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHuanId(String huanId) {
        this.huanId = huanId;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
