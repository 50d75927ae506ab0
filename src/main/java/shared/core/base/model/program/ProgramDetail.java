package shared.core.base.model.program;

import java.util.ArrayList;
import java.util.List;

/**
 * How a program's days are shown: one item per daily, in the program's order.
 */
public class ProgramDetail {

    /** One shown day. */
    public static class DailyItem {

        private final int dailyId;

        public DailyItem(int dailyId) {
            this.dailyId = dailyId;
        }

        public int getDailyId() {
            return dailyId;
        }
    }

    private final int programId;
    private final List<DailyItem> items = new ArrayList<DailyItem>();

    public ProgramDetail(int programId) {
        this.programId = programId;
    }

    public static List<? extends DailyItem> getItemsByMode(ProgramDetail detail) {
        return detail.items;
    }

    public int getProgramId() {
        return programId;
    }

    public List<DailyItem> getItems() {
        return items;
    }
}
