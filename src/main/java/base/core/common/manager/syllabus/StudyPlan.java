package base.core.common.manager.syllabus;

import java.util.ArrayList;
import java.util.List;

/**
 * A study plan: its days in order.
 */
public class StudyPlan {

    private List<StudyDay> plans = new ArrayList<StudyDay>();

    public List<StudyDay> getPlans() {
        return plans;
    }
}
