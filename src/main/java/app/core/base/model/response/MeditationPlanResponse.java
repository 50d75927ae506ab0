/*
 * An API answer carrying the meditation plans; each plan names its sessions by a comma list of
 * ids.
 */
package app.core.base.model.response;

import java.util.List;

import app.core.base.model.meditation.MeditationPlan;
import shared.core.base.model.response.ApiResponse;

public class MeditationPlanResponse extends ApiResponse {

    private List<MeditationPlan> plans;

    public List<MeditationPlan> getPlans() {
        return plans;
    }
}
