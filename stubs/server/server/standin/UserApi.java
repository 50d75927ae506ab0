/*
 * Keeps accounts, session tokens, verify codes, QR logins and follows in memory, and every handler
 * synchronizes on the instance. takeCode consumes a verify code on the first request whose code
 * matches it, so each of register, password change, registerOrLogin and bindMobile needs a fresh
 * /user/verifyCode. A login mints a random UUID token that sessionUser maps back to the account,
 * and answers carry the account without its password and mobile.
 */
package server.standin;

import static server.standin.ServerStandIn.error;
import static server.standin.ServerStandIn.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The users of the server stand-in: accounts (from the data file's "users", plus those
 * registered), sessions, SMS verify codes (printed instead of sent), QR logins (pending until a
 * test's own call, scanQrCode, marks them scanned), follows and VIP state (a user's failureTime).
 */
public class UserApi {

    /**
     * The value a QR login holds before scanQrCode replaces it with the scanning user's id.
     */
    private static final long PENDING = 0;

    private final Map<Long, JsonObject> users = new HashMap<Long, JsonObject>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> qrLogins = new HashMap<String, Long>();
    private final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();
    private final Random random = new Random();
    private long nextId = 10000;

    UserApi(ServerStandIn server) {
        for (JsonElement user : server.data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsLong(), user.getAsJsonObject());
        }
        server.handle("/user/verifyCode", this::verifyCode);
        server.handle("/user/register", this::register);
        server.handle("/user/login", this::login);
        server.handle("/user/password", this::changePassword);
        server.handle("/user/registerOrLogin", this::registerOrLogin);
        server.handle("/user/bindMobile", this::bindMobile);
        server.handle("/user/info", this::info);
        server.handle("/user/state", this::state);
        server.handle("/user/follow", this::follow);
        server.handle("/user/query", this::query);
        server.handle("/qr/login", this::qrLogin);
        server.handle("/qr/notify", this::qrNotify);
        server.handle("/qr/image", c -> qrImage(c.param("uuid")));
        server.handle("/qr/check", this::qrCheck);
        server.handle("/qr/loop", this::qrCheck);
    }

    /** Test-only: the phone of this user scanned the QR code of the uuid. */
    public synchronized void scanQrCode(String uuid, String mobile) {
        if (!qrLogins.containsKey(uuid) || byMobile(mobile) == null) {
            throw new IllegalStateException("no QR login " + uuid + " or no user " + mobile);
        }
        qrLogins.put(uuid, byMobile(mobile).get("id").getAsLong());
    }

    /** Test-only: the verify code last sent to the mobile. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private synchronized Object verifyCode(ServerStandIn.Call c) {
        String mobile = c.param("mobile");
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return error(1003, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[server stand-in] verify code for " + mobile + ("true".equals(c.param("voice")) ? " (voice)" : "") + ": " + code);
        return ok();
    }

    private synchronized Object register(ServerStandIn.Call c) {
        if (byMobile(c.param("mobile")) != null) {
            return error(1004, "该手机号已注册");
        }
        if (!takeCode(c)) {
            return error(1002, "验证码错误");
        }
        JsonObject r = ok();
        r.add("user", publicUser(create(c.param("mobile"), c.param("password"))));
        return r;
    }

    private synchronized Object login(ServerStandIn.Call c) {
        JsonObject user = byMobile(c.param("mobile"));
        if (user == null || !user.get("password").getAsString().equals(c.param("password"))) {
            return error(1001, "手机号或密码错误");
        }
        return session(user);
    }

    private synchronized Object changePassword(ServerStandIn.Call c) {
        JsonObject user = byMobile(c.param("mobile"));
        if (user == null) {
            return error(1005, "该手机号未注册");
        }
        if (!takeCode(c)) {
            return error(1002, "验证码错误");
        }
        user.addProperty("password", c.param("password"));
        return ok();
    }

    private synchronized Object registerOrLogin(ServerStandIn.Call c) {
        if (!takeCode(c)) {
            return error(1002, "验证码错误");
        }
        JsonObject user = byMobile(c.param("mobile"));
        if (user == null) {
            user = create(c.param("mobile"), c.param("password"));
        } else if (c.param("password") != null) {
            user.addProperty("password", c.param("password"));
        }
        return session(user);
    }

    private synchronized Object bindMobile(ServerStandIn.Call c) {
        JsonObject user = sessionUser(c);
        if (user == null) {
            return sessionInvalid();
        }
        JsonObject owner = byMobile(c.param("mobile"));
        if (owner != null && owner != user) {
            return error(1004, "该手机号已注册");
        }
        if (!takeCode(c)) {
            return error(1002, "验证码错误");
        }
        user.addProperty("mobile", c.param("mobile"));
        if (c.param("password") != null) {
            user.addProperty("password", c.param("password"));
        }
        return ok();
    }

    private synchronized Object info(ServerStandIn.Call c) {
        JsonObject user = sessionUser(c);
        if (user == null) {
            return sessionInvalid();
        }
        JsonObject r = ok();
        r.add("user", publicUser(user));
        return r;
    }

    private synchronized Object state(ServerStandIn.Call c) {
        long id = Long.parseLong(c.param("id"));
        if (!users.containsKey(id)) {
            return error(1008, "用户不存在");
        }
        JsonObject me = sessionUser(c);
        JsonObject state = new JsonObject();
        state.addProperty("id", id);
        state.addProperty("followed", me != null && followsOf(me).contains(id));
        JsonObject r = ok();
        r.add("userState", state);
        return r;
    }

    private synchronized Object follow(ServerStandIn.Call c) {
        JsonObject me = sessionUser(c);
        if (me == null) {
            return sessionInvalid();
        }
        long id = Long.parseLong(c.param("id"));
        if (!users.containsKey(id)) {
            return error(1008, "用户不存在");
        }
        followsOf(me).add(id);
        return ok();
    }

    private synchronized Object query(ServerStandIn.Call c) {
        JsonArray list = new JsonArray();
        for (String id : c.param("ids").split(",")) {
            JsonObject user = users.get(Long.parseLong(id.trim()));
            if (user != null) {
                list.add(publicUser(user));
            }
        }
        JsonObject r = ok();
        r.add("users", list);
        return r;
    }

    private synchronized Object qrLogin(ServerStandIn.Call c) {
        qrLogins.put(c.param("uuid"), PENDING);
        JsonObject r = ok();
        r.addProperty("url", "{server}/qr/image?uuid=" + c.param("uuid"));
        return r;
    }

    private synchronized Object qrNotify(ServerStandIn.Call c) {
        qrLogins.put(c.param("uuid"), PENDING);
        return ok();
    }

    private synchronized Object qrCheck(ServerStandIn.Call c) {
        Long userId = qrLogins.get(c.param("uuid"));
        if (userId == null) {
            return error(1006, "二维码已失效");
        }
        // userId is unboxed here, so it is compared with PENDING by value.
        if (userId == PENDING) {
            return error(1007, "等待扫码");
        }
        qrLogins.remove(c.param("uuid"));
        return session(users.get(userId));
    }

    private static byte[] qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private boolean takeCode(ServerStandIn.Call c) {
        String code = codes.get(c.param("mobile"));
        if (code == null || !code.equals(c.param("code"))) {
            return false;
        }
        codes.remove(c.param("mobile"));
        return true;
    }

    private JsonObject create(String mobile, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("mobile", mobile);
        user.addProperty("password", password);
        // The default name is the fixed prefix plus the mobile's last four characters; a mobile
        // shorter than four characters makes substring throw.
        user.addProperty("username", "用户" + mobile.substring(mobile.length() - 4));
        user.addProperty("failureTime", 0);
        users.put(user.get("id").getAsLong(), user);
        return user;
    }

    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("id").getAsLong());
        JsonObject r = ok();
        r.addProperty("token", token);
        r.add("user", publicUser(user));
        return r;
    }

    JsonObject sessionUser(ServerStandIn.Call c) {
        Long id = c.token == null ? null : sessions.get(c.token);
        return id == null ? null : users.get(id);
    }

    private static JsonObject sessionInvalid() {
        return error(401, "登录已失效，请重新登录");
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (user.has("mobile") && user.get("mobile").getAsString().equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private Set<Long> followsOf(JsonObject user) {
        Long id = user.get("id").getAsLong();
        if (!follows.containsKey(id)) {
            follows.put(id, new HashSet<Long>());
        }
        return follows.get(id);
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("mobile");
        return copy;
    }
}
