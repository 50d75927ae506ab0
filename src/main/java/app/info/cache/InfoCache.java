/*
 * Holds info items keyed by their info id; set replaces the whole content, and a null list leaves
 * it empty.
 */
package app.info.cache;

import app.core.base.model.InfoItem;
import app.core.base.model.collection.IntKeyMap;

import java.util.List;

public class InfoCache extends IntKeyMap<Integer, InfoItem> {

    public synchronized void set(List<InfoItem> infoItems) {
        clear();
        if(infoItems!=null) {
            for (InfoItem infoItem : infoItems) {
                put(infoItem.getInfoId(), infoItem);
            }
        }
    }
}
