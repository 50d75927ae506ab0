package app.core.base.model;

/**
 * An info item, kept by app.info.cache.InfoCache under its id.
 */
public class InfoItem {

    private int infoId;

    public int getInfoId() {
        return infoId;
    }
}
