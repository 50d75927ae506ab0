package base.core.common.bean.structured;

import java.util.ArrayList;
import java.util.List;

/**
 * A structured training: its steps in order.
 */
public class ContentGroup {

    private List<ContentItem> contentObj = new ArrayList<ContentItem>();

    public List<ContentItem> getContentObj() {
        return contentObj;
    }
}
