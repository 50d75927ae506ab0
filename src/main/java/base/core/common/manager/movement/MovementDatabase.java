package base.core.common.manager.movement;

import app.download.DownloadManager;
import base.core.common.bean.Movement;
import base.core.common.bean.structured.ContentGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The movements and structured trainings known on this device, looked up for the offline
 * downloads of DownloadManager. This TV app receives no movement library, so both stay empty.
 */
public class MovementDatabase {

    private static final MovementDatabase instance = new MovementDatabase();

    private final Map<Integer, Movement> movements = new ConcurrentHashMap<Integer, Movement>();
    private final Map<Integer, ContentGroup> groups = new ConcurrentHashMap<Integer, ContentGroup>();

    public static MovementDatabase getInstance() {
        return instance;
    }

    public Movement getMovement(int id) {
        return movements.get(id);
    }

    public ContentGroup getContentGroup(int id) {
        return groups.get(id);
    }

    /** The movement whose downloaded video (DownloadManager.videoFileName) has this name. */
    public Movement getMovementByFileName(String fileName) {
        for (Movement movement : movements.values()) {
            if (movement.getData() != null && fileName.equals(DownloadManager.getInstance().videoFileName(movement.getData()))) {
                return movement;
            }
        }
        return null;
    }
}
