/*
 * Keeps one shared in-memory copy of meditation items, indexed by id, and of meditation plans.
 * load fills both from stored files, and the two list queries refresh them from the server. On
 * success, queryMeditation and queryMeditationPlan update memory, write the matching file under
 * the key load reads, and only then call the caller's listener. Items are merged by id, while
 * plans are replaced as a whole. queryFtUser sends a request without touching this state, and
 * saveLastPlayed keeps one meditation id per plan in shared preferences.
 */
package app.meditation;

import android.content.Context;

import app.core.base.cache.BaseCache;
import app.core.base.model.meditation.MeditationItem;
import app.core.base.model.meditation.MeditationPlan;
import shared.core.base.model.response.ApiResponse;
import app.core.base.model.response.MeditationListResponse;
import app.core.base.model.response.MeditationPlanResponse;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpResponse;
import app.core.base.request.meditation.FtUserRequest;
import app.core.base.request.meditation.MeditationPlanRequest;
import app.core.base.request.meditation.MeditationRequest;

import com.talrizo.core.util.PrefUtils;
import com.talrizo.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeditationManager extends BaseCache {

    public static final MeditationManager INSTANCE = new MeditationManager();

    public static MeditationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Set at the very start of load, before any file is read, so isLoaded reports true even when
     * nothing was stored.
     */
    private boolean initialized;

    @Override
    protected boolean isLoaded() {
        return this.initialized;
    }

    private List<MeditationPlan> meditationPlans = new ArrayList<MeditationPlan>();
    /**
     * Keyed by meditation id; the request callbacks write to this concurrent map, while the plan
     * list is a plain ArrayList.
     */
    private Map<Integer, MeditationItem> meditations = new ConcurrentHashMap<Integer, MeditationItem>();

    @Override
    protected void load(Context context) {
        this.initialized = true;

        // Stored content is added to what is already in memory rather than replacing it, and a
        // null result leaves that collection unchanged.
        Map<Integer, MeditationItem> meditations = StringUtils.loadMap(context, "KEY_FILE_MEDITATION_LIST", Integer.class, MeditationItem.class);
        if(meditations!=null) {
            this.meditations.putAll(meditations);
        }
        List<MeditationPlan> meditationPlans = StringUtils.loadList(context, "KEY_FILE_MEDITATION_PLAN_LIST", MeditationPlan.class);
        if(meditationPlans != null) {
            this.meditationPlans.addAll(meditationPlans);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see the clear and refill done by
     * queryMeditationPlan.
     */
    public List<MeditationPlan> getMeditationPlans() {
        return meditationPlans;
    }

    public MeditationItem getMeditation(int meditationId) {
        // An empty map gives null, the same answer as an unknown id.
        if(meditations!=null && meditations.size()>0) {
            return meditations.get(meditationId);
        }
        return null;
    }
    public MeditationPlan getMeditationPlan(int meditationPlanId) {
        // A linear scan returns the first plan whose id matches; the result is null when the list
        // is empty or no plan matches.
        if (meditationPlans != null && meditationPlans.size() > 0) {
            for (MeditationPlan plan : meditationPlans) {
                if(plan.getId()==meditationPlanId)
                    return plan;
            }
        }
        return null;
    }

    /**
     * Sends index and points in an FtUserRequest; nothing reaches the caller and no cached state
     * changes, whatever the response.
     */
    public void queryFtUser(Context context, int index, int points) {
        BaseRequest request = new FtUserRequest(context, index, points);
        request.setBaseUrl("http://api.example/ftuser");
        HttpExecutor.execute(request, ApiResponse.class, new HttpExecutor.ActionListener<ApiResponse> () {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, ApiResponse result) {
                // the result is checked but otherwise not used
                if(resp.isSuccess()) {
                    ApiResponse.isSuccess(result);
                }
            }
        });
    }

    public void saveMeditationPlans(Context context) {
        StringUtils.save(context, "KEY_FILE_MEDITATION_PLAN_LIST", meditationPlans);
    }


    public void saveMeditations(Context context) {
        // Written under the same key load reads, so a save is restored on the next load.
        StringUtils.save(context, "KEY_FILE_MEDITATION_LIST", meditations);
    }

    public void queryMeditation(final Context context, String ids, final HttpExecutor.ActionListener<MeditationListResponse> listener) {
        HttpExecutor.execute(new MeditationRequest(context, ids), MeditationListResponse.class, new HttpExecutor.ActionListener<MeditationListResponse> () {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, MeditationListResponse result) {
                // On failure nothing is cached, saved or reported, so the listener is called only
                // on success.
                if(resp.isSuccess() && ApiResponse.isSuccess(result)) {
                    List<MeditationItem> meditations = result.getMeditations();
                    for(MeditationItem meditation : meditations) {
                        // Merge by id: an item with an id already held replaces the old one, and
                        // items missing from the response stay.
                        MeditationManager.this.meditations.put(meditation.getId(), meditation);
                    }
                    // Saved before the listener runs, so by then the file already matches memory.
                    saveMeditations(context);
                    if(listener!=null) {
                        listener.actionFinished(request, resp, result);
                    }
                }
            }
        });

    }

    public void queryMeditationPlan(final Context context, final HttpExecutor.ActionListener<MeditationPlanResponse> listener) {
        HttpExecutor.execute(new MeditationPlanRequest(context), MeditationPlanResponse.class, new HttpExecutor.ActionListener<MeditationPlanResponse> () {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse resp, MeditationPlanResponse result) {
                if(resp.isSuccess() && ApiResponse.isSuccess(result)) {
                    // Plans are replaced as a whole, while meditations are merged by id; the list
                    // is then saved so the next load restores it.
                    MeditationManager.this.meditationPlans.clear();
                    // Between the clear and the refill, a reader of getMeditationPlans sees an
                    // empty list.
                    List<MeditationPlan> plans = result.getPlans();
                    MeditationManager.this.meditationPlans.addAll(plans);
                    saveMeditationPlans(context);
                    if(listener!=null) {
                        listener.actionFinished(request, resp, result);
                    }
                }
            }
        });
    }

    /** Keeps the session of the plan that the user played last. */
    public void saveLastPlayed(Context context, int planId, int meditationId) {
        // One preference per plan: for plan 3 the key ends in _3 and holds the meditation id,
        // overwriting any earlier value for that plan.
        PrefUtils.getPreferences(context).edit().putInt("KEYSP_MEDITATION_LAST_PLAYED_" + planId, meditationId).apply();
    }

}
