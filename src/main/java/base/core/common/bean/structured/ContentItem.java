package base.core.common.bean.structured;

/**
 * One step of a structured training: the movement it shows.
 */
public class ContentItem {

    private int mId;

    public int getmId() {
        return mId;
    }
}
