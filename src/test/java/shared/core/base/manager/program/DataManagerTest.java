package shared.core.base.manager.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.base.bean.response.ProgramStatsResponse;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.bean.response.TrainingFinishResponse;
import shared.core.base.model.ProgramCategory;
import shared.core.base.model.response.ProgramsResponse;
import shared.core.base.model.response.RecommendResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.standin.ServerTestCase;

public class DataManagerTest extends ServerTestCase {

    private final DataManager data = DataManager.getInstance();

    @Test
    public void programsAndCategoriesAreCachedAndAFailedQueryKeepsThem() throws Exception {
        // init runs before the queries so the caches they fill start from stored state.
        data.init(context);
        assertTrue(this.<ProgramsResponse>call(l -> data.queryPrograms(context, l)).isSuccess());
        assertTrue(this.<RecommendResponse>call(l -> data.queryYogaRecommendProgram(context, l)).isSuccess());

        assertEquals("瑜伽入门", data.getProgram(1).getTitle());
        // Video 202 is found under program 2.
        assertEquals(2, data.getProgramByVideo(202).getId());
        List<Integer> visible = new ArrayList<Integer>();
        data.getAllProgramsVisible().forEach(p -> visible.add(p.getId()));
        assertEquals("[1, 2, 3]", visible.toString());
        List<String> titles = new ArrayList<String>();
        for (ProgramCategory category : data.getCachedYogaProgramCategories()) {
            titles.add(category.getTitle() + ":" + category.getIds());
        }
        // Each category is shown as its title and its comma-joined ids. Program 1 appears in three
        // categories and program 3 in two.
        assertEquals("[精选课程:1,2,3, 入门:1,2, 进阶:3]", titles.toString());
        assertTrue(data.isProgramNew(1));
        data.markProgramVisited(context, 1);
        // Marking program 1 visited clears its new flag.
        assertFalse(data.isProgramNew(1));

        server.stop();
        // With the server stopped the listener gets null, yet all 3 visible programs stay cached.
        assertNull(this.<ProgramsResponse>call(l -> data.queryPrograms(context, l)));
        assertEquals(3, data.getAllProgramsVisible().size());
    }

    @Test
    public void finishingADailyGivesTheTrainingIdAndShowsInTheUsersStatsAndHistory() throws Exception {
        // Login first, since finishing, stats and history are checked as this user's data.
        TvLoginResponse login = call(l -> UserManager.getInstance().requestTVLogin(context, "13800000001", "123456", l));
        assertTrue(login.isSuccess());

        TrainingFinishResponse finished = call(l -> data.finishProgramDaily(context, 1, 12, 0, 0, l));
        assertTrue(finished.isSuccess());
        assertTrue(finished.getUserTrainingId() > 0);
        assertTrue(this.<ProgramStatsResponse>call(l -> data.queryProgramStates(context, null, l)).isSuccess());
        // After the finish the stats hold one video stat, for video 102.
        assertEquals(1, data.getAllVideoStat().size());
        assertEquals(102, data.getAllVideoStat().get(0).getVideoId());
        ProgramsResponse history = call(l -> data.queryProgramHistory(context, l));
        assertEquals(1, history.getPrograms().size());
        assertEquals(1, history.getPrograms().get(0).getId());

        TrainingFinishResponse refused = call(l -> data.finishProgramDaily(context, 1, 99, 0, 0, l));
        assertFalse(refused.isSuccess());
        assertEquals("视频不存在", refused.getMessage());
    }
}
