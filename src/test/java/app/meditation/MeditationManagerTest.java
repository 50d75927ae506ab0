/*
 * Tests the meditation manager. After init it caches plans and sessions from the test server and
 * keeps the last played session of each plan in preferences. When the server is gone, a plan query
 * never calls its listener and the cached plans stay.
 */
package app.meditation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.base.model.response.MeditationListResponse;
import app.core.base.model.response.MeditationPlanResponse;

import com.talrizo.core.util.PrefUtils;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

import server.standin.ServerTestCase;

public class MeditationManagerTest extends ServerTestCase {

    private final MeditationManager meditations = MeditationManager.getInstance();

    @Test
    public void plansAndSessionsAreCachedAFailureIsNotReportedAndTheLastPlayedIsKept() throws Exception {
        meditations.init(context);
        assertTrue(this.<MeditationPlanResponse>call(l -> meditations.queryMeditationPlan(context, l)).isSuccess());
        assertTrue(this.<MeditationListResponse>call(l -> meditations.queryMeditation(context, "501,502", l)).isSuccess());

        assertEquals(2, meditations.getMeditationPlans().size());
        // A plan lists its sessions as a comma list of ids, here three, although only 501 and 502
        // were queried.
        assertEquals("501,502,503", meditations.getMeditationPlan(1).getMeditations());
        assertEquals(server.url() + "/media/meditation_501.mp3", meditations.getMeditation(501).getAudio());
        meditations.saveLastPlayed(context, 1, 502);
        // The key is KEYSP_MEDITATION_LAST_PLAYED_ followed by the plan id, so plan 1 stores 502;
        // the default -1 fails the check if nothing was saved.
        assertEquals(502, PrefUtils.getPreferences(context).getInt("KEYSP_MEDITATION_LAST_PLAYED_1", -1));

        server.stop();
        AtomicBoolean called = new AtomicBoolean();
        meditations.queryMeditationPlan(context, (request, response, content) -> called.set(true));
        // The two-second idle gives a late callback time to arrive, and none may come.
        idle(2000);
        assertFalse(called.get());
        // The failed query leaves the two cached plans in place.
        assertEquals(2, meditations.getMeditationPlans().size());
    }
}
