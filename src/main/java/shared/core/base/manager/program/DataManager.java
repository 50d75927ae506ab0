package shared.core.base.manager.program;

import android.content.Context;
import android.text.TextUtils;

import app.core.base.bean.ProgramDaily;
import app.core.base.bean.Video;
import app.core.base.bean.response.ProgramStateResponse;
import app.core.base.bean.response.ProgramStatsResponse;
import app.core.base.cache.BaseCache;
import app.core.base.manager.video.CdnManager;
import app.store.base.bean.VideoStat;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;
import lib.core.base.bean.response.ProgramData;
import shared.core.base.bean.response.TrainingFinishResponse;
import shared.core.base.model.Program;
import shared.core.base.model.ProgramCategory;
import shared.core.base.model.program.ProgramDetail;
import shared.core.base.model.response.ApiResponse;
import shared.core.base.model.response.ProgramsResponse;
import shared.core.base.model.response.RecommendResponse;

import com.talrizo.core.util.PrefUtils;
import com.talrizo.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The programs of the app server and the user's training with them: all programs and programs by
 * id, the training home's recommended categories, the user's history and video stats, new and
 * visited marks, the shown days of each program, and the play and finish reports. Programs,
 * categories and stats are kept in the file cache and read back by init.
 */
public class DataManager extends BaseCache {

    private static final DataManager instance = new DataManager();

    private final Map<Integer, Program> programs = new ConcurrentHashMap<Integer, Program>();
    private final Map<Integer, VideoStat> videoStats = new ConcurrentHashMap<Integer, VideoStat>();
    private final Map<Integer, ProgramDetail> details = new ConcurrentHashMap<Integer, ProgramDetail>();
    private final Set<String> visited = Collections.synchronizedSet(new HashSet<String>());
    private volatile List<Program> allPrograms = new ArrayList<Program>();
    private volatile ProgramData recommendData;
    private boolean categoriesChanged;

    public static DataManager getInstance() {
        return instance;
    }

    @Override
    protected void load(Context context) {
        List<Program> saved = StringUtils.loadList(context, "KEY_FILE_PROGRAM_LIST", Program.class);
        if (saved != null) {
            putPrograms(saved);
            allPrograms = saved;
        }
        recommendData = StringUtils.loadObject(context, "KEY_FILE_PROGRAM_RECOMMEND", ProgramData.class);
        putStats(StringUtils.loadList(context, "KEY_FILE_VIDEO_STAT_LIST", VideoStat.class));
        visited.addAll(PrefUtils.getPreferences(context).getStringSet("KEYSP_VISITED_PROGRAMS", new HashSet<String>()));
    }

    /** All programs; they replace the visible list. */
    public void queryPrograms(final Context context, final ActionListener<ProgramsResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/program/all"), ProgramsResponse.class, new ActionListener<ProgramsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ProgramsResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    putPrograms(content.getPrograms());
                    allPrograms = content.getPrograms();
                    StringUtils.save(context, "KEY_FILE_PROGRAM_LIST", allPrograms);
                }
                finished(listener, request, response, content);
            }
        });
    }

    /** The programs of these ids, added to the cache. */
    public void queryPrograms(Context context, List<Integer> ids, ActionListener<ProgramsResponse> listener) {
        queryProgramList(new ApiRequest(context, "/program/query", "ids", TextUtils.join(",", ids)), listener);
    }

    /** The programs the signed-in user has trained with, visible or not. */
    public void queryProgramHistory(Context context, ActionListener<ProgramsResponse> listener) {
        queryProgramList(new ApiRequest(context, "/program/history"), listener);
    }

    private void queryProgramList(BaseRequest request, final ActionListener<ProgramsResponse> listener) {
        HttpExecutor.execute(request, ProgramsResponse.class, new ActionListener<ProgramsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ProgramsResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    putPrograms(content.getPrograms());
                }
                finished(listener, request, response, content);
            }
        });
    }

    /** Refreshes the program in the background. */
    public void preloadProgram(Context context, int programId) {
        queryPrograms(context, Collections.singletonList(programId), null);
    }

    /** The training home's categories: the featured one and the normal ones, each a comma list of program ids. */
    public void queryYogaRecommendProgram(final Context context, final ActionListener<RecommendResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/program/recommend"), RecommendResponse.class, new ActionListener<RecommendResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, RecommendResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    recommendData = content.getData();
                    categoriesChanged = true;
                    StringUtils.save(context, "KEY_FILE_PROGRAM_RECOMMEND", recommendData);
                }
                finished(listener, request, response, content);
            }
        });
    }

    /** The signed-in user's video stats (of these programs, or of all when null); an answer for all replaces the cached ones. */
    public void queryProgramStates(final Context context, final List<Integer> programIds, final ActionListener<ProgramStatsResponse> listener) {
        BaseRequest request = new ApiRequest(context, "/program/stats", "ids", programIds == null ? null : TextUtils.join(",", programIds));
        HttpExecutor.execute(request, ProgramStatsResponse.class, new ActionListener<ProgramStatsResponse>() {
            @Override
            public void actionFinished(BaseRequest request, HttpResponse response, ProgramStatsResponse content) {
                if (ApiResponse.isSuccess(content)) {
                    if (programIds == null) {
                        videoStats.clear();
                    }
                    putStats(content.getVideoStats());
                    saveStats(context);
                }
                finished(listener, request, response, content);
            }
        });
    }

    /** The signed-in user's state in one program. */
    public void queryProgramState(Context context, int programId, ActionListener<ProgramStateResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/program/state", "id", String.valueOf(programId)), ProgramStateResponse.class, listener);
    }

    /** Tells the server that a daily of a program starts playing (in a plan and its item, or null for none). */
    public void reportPlay(Context context, int programId, int dailyId, Integer planId, Integer planItemId) {
        HttpExecutor.execute(new ApiRequest(context, "/program/play", "programId", String.valueOf(programId), "dailyId", String.valueOf(dailyId),
                "planId", string(planId), "planItemId", string(planItemId)).post(), ApiResponse.class, null);
    }

    /** Records a finished daily; the answer holds the id of the user's training. */
    public void finishProgramDaily(Context context, int programId, int dailyId, Integer planId, Integer planItemId, ActionListener<TrainingFinishResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/program/finishDaily", "programId", String.valueOf(programId), "dailyId", String.valueOf(dailyId),
                "planId", string(planId), "planItemId", string(planItemId)).post(), TrainingFinishResponse.class, listener);
    }

    /** Records a finished video outside a program. */
    public void finishSingleVideo(Context context, int videoId, Integer planId, Integer planItemId, ActionListener<TrainingFinishResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/video/finish", "videoId", String.valueOf(videoId),
                "planId", string(planId), "planItemId", string(planItemId)).post(), TrainingFinishResponse.class, listener);
    }

    /** The video was watched to the end now: it leads the recently watched. */
    public void markVideoFinished(Context context, int videoId) {
        VideoStat stat = new VideoStat();
        stat.setVideoId(videoId);
        stat.setUpdateTime(System.currentTimeMillis());
        videoStats.put(videoId, stat);
        saveStats(context);
    }

    /** Forgets the video stats (they are the signed-in user's), in memory and on file. */
    public void clearVideoStats(Context context) {
        videoStats.clear();
        saveStats(context);
    }

    public List<VideoStat> getAllVideoStat() {
        return new ArrayList<VideoStat>(videoStats.values());
    }

    public Program getProgram(int programId) {
        return programs.get(programId);
    }

    /** The first cached program that has a daily with this video. */
    public Program getProgramByVideo(int videoId) {
        for (Program program : programs.values()) {
            if (program.getProgramDailyList() != null) {
                for (ProgramDaily daily : program.getProgramDailyList()) {
                    if (daily.getVideoId() == videoId) {
                        return program;
                    }
                }
            }
        }
        return null;
    }

    /** The programs of the last full list that the server marks visible, in its order. */
    public List<Program> getAllProgramsVisible() {
        List<Program> visible = new ArrayList<Program>();
        for (Program program : allPrograms) {
            if (program.isVisible()) {
                visible.add(program);
            }
        }
        return visible;
    }

    public ProgramData getRecommendData() {
        return recommendData;
    }

    /** The featured category first, then the normal ones; null before any answer. */
    public List<ProgramCategory> getCachedYogaProgramCategories() {
        ProgramData data = recommendData;
        if (data == null) {
            return null;
        }
        List<ProgramCategory> categories = new ArrayList<ProgramCategory>();
        if (data.getCatEssence() != null) {
            categories.add(data.getCatEssence());
        }
        if (data.getCatsNormal() != null) {
            categories.addAll(data.getCatsNormal());
        }
        return categories;
    }

    /** True when new categories arrived; a screen that shows them sets it back. */
    public void setCategoriesChanged(boolean changed) {
        categoriesChanged = changed;
    }

    /** Marked new by the server and not opened yet on this TV. */
    public boolean isProgramNew(int programId) {
        Program program = programs.get(programId);
        return program != null && program.isNew() && !visited.contains(String.valueOf(programId));
    }

    public void markProgramVisited(Context context, int programId) {
        visited.add(String.valueOf(programId));
        PrefUtils.getPreferences(context).edit().putStringSet("KEYSP_VISITED_PROGRAMS", new HashSet<String>(visited)).apply();
    }

    /** Some day's video, already loaded, has an HD URL. */
    public boolean isHdAvailable(Program program) {
        if (program != null && program.getProgramDailyList() != null) {
            for (ProgramDaily daily : program.getProgramDailyList()) {
                Video video = CdnManager.getInstance().getVideo(daily.getVideoId());
                if (video != null && !TextUtils.isEmpty(video.getHdUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    public ProgramDetail getCachedProgramDetail(int programId) {
        return details.get(programId);
    }

    /** A detail with one item per daily of the program. */
    public static ProgramDetail createProgramDetail(Program program) {
        ProgramDetail detail = new ProgramDetail(program.getId());
        if (program.getProgramDailyList() != null) {
            for (ProgramDaily daily : program.getProgramDailyList()) {
                detail.getItems().add(new ProgramDetail.DailyItem(daily.getId()));
            }
        }
        return detail;
    }

    /**
     * Keeps the detail as its program's display, its items rebuilt from the program's current
     * dailies. Every caller passes false for the flag, which changes nothing.
     */
    public void updateProgramDetail(ProgramDetail detail, boolean flag) {
        Program program = programs.get(detail.getProgramId());
        if (program != null) {
            detail.getItems().clear();
            detail.getItems().addAll(createProgramDetail(program).getItems());
        }
        details.put(detail.getProgramId(), detail);
    }

    /** The display of the program's days, made from the cached program if none is kept; null for an unknown program. */
    public ProgramDetail getProgramDisplay(int programId) {
        ProgramDetail detail = details.get(programId);
        Program program = programs.get(programId);
        return detail != null || program == null ? detail : createProgramDetail(program);
    }

    public void applyProgramDisplay(ProgramDetail detail, boolean flag) {
        if (detail != null) {
            updateProgramDetail(detail, flag);
        }
    }

    /** Drops the program's display; it is made again from the program when next shown. */
    public void clearProgram(Program program) {
        details.remove(program.getId());
    }

    private void putPrograms(List<Program> list) {
        if (list != null) {
            for (Program program : list) {
                programs.put(program.getId(), program);
            }
        }
    }

    private void putStats(List<VideoStat> list) {
        if (list != null) {
            for (VideoStat stat : list) {
                videoStats.put(stat.getVideoId(), stat);
            }
        }
    }

    private void saveStats(Context context) {
        StringUtils.save(context, "KEY_FILE_VIDEO_STAT_LIST", getAllVideoStat());
    }

    private static String string(Integer value) {
        return value == null ? null : value.toString();
    }

    private static <T> void finished(ActionListener<T> listener, BaseRequest request, HttpResponse response, T content) {
        if (listener != null) {
            listener.actionFinished(request, response, content);
        }
    }
}
