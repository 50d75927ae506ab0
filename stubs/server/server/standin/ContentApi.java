/*
 * Registers the content paths on the server's handler registry and answers them from the parsed
 * data file, each under its key in a status-1 answer. Plays, daily finishes and video finishes
 * resolve to a video id and are appended to a per-user list keyed by the session user's id, or 0
 * without a session. History and stats read that list, and one PNG built at construction answers
 * each image path under /media/.
 */
package server.standin;

import static server.standin.ServerStandIn.error;
import static server.standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The content of the server stand-in, read from the data file: programs and their videos, the
 * training home's categories, meditation plans and sessions, recommends, ads, the campaign and
 * share posters. Plays and finished trainings are recorded per signed-in user (0 for none); the
 * user's history and video stats come from them. Programs sold separately answer not bought. A
 * shown poster stays unread until a test's own call, readShownPosters, marks it read. Every image
 * under the media URL (/media/) is one plain placeholder PNG; other media bytes are not served.
 */
public class ContentApi {

    private final JsonObject data;
    private final UserApi users;
    private final Map<Long, List<JsonObject>> trainings = new HashMap<Long, List<JsonObject>>();
    private final Map<String, JsonObject> shownPosters = new HashMap<String, JsonObject>();
    private long nextTrainingId = 1;

    ContentApi(ServerStandIn server) {
        data = server.data;
        users = server.users;
        server.handle("/program/all", c -> answer("programs", data.get("programs")));
        server.handle("/program/query", c -> answer("programs", byIds("programs", c.param("ids"))));
        server.handle("/program/recommend", c -> answer("data", data.get("programRecommend")));
        server.handle("/program/history", this::history);
        server.handle("/program/stats", this::stats);
        server.handle("/program/state", this::state);
        server.handle("/program/purchase", c -> find("programs", c.param("id")) == null ? error(1101, "课程不存在") : ok());
        server.handle("/program/play", c -> train(c, c.param("programId"), c.param("dailyId"), null));
        server.handle("/program/finishDaily", c -> train(c, c.param("programId"), c.param("dailyId"), null));
        server.handle("/video/finish", c -> train(c, null, null, c.param("videoId")));
        server.handle("/video/all", c -> answer("videos", data.get("videos")));
        server.handle("/video/query", c -> answer("videos", byIds("videos", c.param("ids"))));
        server.handle("/meditation/plans", c -> answer("plans", data.get("meditationPlans")));
        server.handle("/meditation/query", c -> answer("meditations", byIds("meditations", c.param("ids"))));
        server.handle("/info/recommends", c -> answer("recommends", data.get("logout".equals(c.param("type")) ? "logoutRecommends" : "recommends")));
        server.handle("/info/mainAds", c -> answer("advs", data.get("mainAds")));
        server.handle("/info/entries", c -> answer("appUpdate", data.get("appUpdate")));
        server.handle("/adv/query", this::advs);
        server.handle("/adv/record", c -> find("advs", c.param("id")) == null ? error(1201, "广告不存在") : ok());
        server.handle("/adv/videoPlay", c -> ok());
        server.handle("/activity/query", c -> {
            JsonObject r = data.getAsJsonObject("activity").deepCopy();
            r.addProperty("status", 1);
            return r;
        });
        server.handle("/poster/list", c -> answer("posters", data.get("posters")));
        server.handle("/poster/shown", this::posterShown);
        server.handle("/poster/check", this::posterCheck);
        byte[] placeholder = placeholder();
        server.context("/media/", exchange -> server.serve(exchange,
                exchange.getRequestURI().getPath().matches(".*\\.(jpg|jpeg|png|webp)") ? c -> placeholder : null));
    }

    /** The one plain PNG every image under /media/ answers. */
    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x7FA88F));
        graphics.fillRect(0, 0, 160, 90);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** Test-only: the phones opened every poster shown so far. */
    public synchronized void readShownPosters() {
        for (JsonObject shown : shownPosters.values()) {
            shown.addProperty("read", true);
        }
    }

    private static JsonObject answer(String key, JsonElement value) {
        JsonObject r = ok();
        r.add(key, value);
        return r;
    }

    private JsonObject find(String key, String id) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray byIds(String key, String ids) {
        JsonArray found = new JsonArray();
        for (String id : (ids == null ? "" : ids).split(",")) {
            JsonObject e = find(key, id.trim());
            if (e != null) {
                found.add(e);
            }
        }
        return found;
    }

    private Object advs(ServerStandIn.Call c) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("advs")) {
            if (e.getAsJsonObject().get("position").getAsString().equals(c.param("position"))) {
                found.add(e);
            }
        }
        return answer("advers", found);
    }

    private synchronized List<JsonObject> trainingsOf(ServerStandIn.Call c) {
        JsonObject user = users.sessionUser(c);
        long id = user == null ? 0 : user.get("id").getAsLong();
        if (!trainings.containsKey(id)) {
            trainings.put(id, new ArrayList<JsonObject>());
        }
        return trainings.get(id);
    }

    /** Records a play or a finish of a program's daily, or of a single video. */
    private synchronized Object train(ServerStandIn.Call c, String programId, String dailyId, String videoId) {
        if (programId != null) {
            JsonObject program = find("programs", programId);
            for (JsonElement daily : program == null ? new JsonArray() : program.getAsJsonArray("programDailyList")) {
                if (daily.getAsJsonObject().get("id").getAsString().equals(dailyId)) {
                    videoId = daily.getAsJsonObject().get("videoId").getAsString();
                }
            }
        }
        if (videoId == null || find("videos", videoId) == null) {
            return error(1102, "视频不存在");
        }
        JsonObject training = new JsonObject();
        training.addProperty("programId", programId);
        // A video id that is not numeric makes parseInt throw, and the server answers that call
        // with 500.
        training.addProperty("videoId", Integer.parseInt(videoId));
        training.addProperty("time", System.currentTimeMillis());
        trainingsOf(c).add(training);
        JsonObject r = ok();
        r.addProperty("userTrainingId", nextTrainingId++);
        return r;
    }

    private synchronized Object history(ServerStandIn.Call c) {
        Set<String> ids = new HashSet<String>();
        // Without a session the history is empty, even though trainingsOf would give user 0's list
        // of anonymous plays; state, by contrast, counts those anonymous trainings.
        for (JsonObject training : users.sessionUser(c) == null ? new ArrayList<JsonObject>() : trainingsOf(c)) {
            if (!training.get("programId").isJsonNull()) {
                ids.add(training.get("programId").getAsString());
            }
        }
        return answer("programs", byIds("programs", String.join(",", ids)));
    }

    /** The last time each video was trained. */
    private synchronized Object stats(ServerStandIn.Call c) {
        Map<Integer, JsonObject> last = new HashMap<Integer, JsonObject>();
        for (JsonObject training : users.sessionUser(c) == null ? new ArrayList<JsonObject>() : trainingsOf(c)) {
            JsonObject stat = new JsonObject();
            stat.add("videoId", training.get("videoId"));
            stat.add("updateTime", training.get("time"));
            last.put(training.get("videoId").getAsInt(), stat);
        }
        JsonArray stats = new JsonArray();
        for (JsonObject stat : last.values()) {
            stats.add(stat);
        }
        return answer("videoStats", stats);
    }

    private synchronized Object state(ServerStandIn.Call c) {
        int trained = 0;
        for (JsonObject training : trainingsOf(c)) {
            trained += c.param("id").equals(training.get("programId").isJsonNull() ? null : training.get("programId").getAsString()) ? 1 : 0;
        }
        JsonObject r = ok();
        r.addProperty("trained", trained);
        return r;
    }

    private synchronized Object posterShown(ServerStandIn.Call c) {
        if (find("posters", c.param("posterId")) == null) {
            return error(1301, "海报不存在");
        }
        JsonObject shown = new JsonObject();
        shown.addProperty("posterId", c.param("posterId"));
        shown.addProperty("read", false);
        // Keyed by the raw token header, so every call without a token shares the key "null".
        shownPosters.put(String.valueOf(c.token), shown);
        return ok();
    }

    private synchronized Object posterCheck(ServerStandIn.Call c) {
        JsonObject shown = shownPosters.get(String.valueOf(c.token));
        JsonObject r = ok();
        r.addProperty("result", shown != null && shown.get("read").getAsBoolean());
        return r;
    }
}
