package app.model.device;

import java.util.List;

/**
 * The device models of one brand that a feature leaves out (black list) or lets in (white list).
 */
public class DeviceBrandRule {

    private String brand;
    private List<String> modelsBlackList;
    private List<String> modelsWhiteList;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public List<String> getModelsBlackList() {
        return modelsBlackList;
    }

    public void setModelsBlackList(List<String> modelsBlackList) {
        this.modelsBlackList = modelsBlackList;
    }

    public List<String> getModelsWhiteList() {
        return modelsWhiteList;
    }

    public void setModelsWhiteList(List<String> modelsWhiteList) {
        this.modelsWhiteList = modelsWhiteList;
    }
}
