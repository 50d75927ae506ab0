package lib.core.base.manager.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.AppConfig;
import app.store.largefile.HttpExecutor;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpResponse;
import lib.core.base.model.response.QrCodeResponse;
import lib.core.base.model.response.QrLoginResponse;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.model.response.ApiResponse;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.module.BaseNavigator;
import com.talrizo.core.util.ErrorHandler;
import com.talrizo.core.util.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import server.standin.ServerTestCase;

public class UserManagerTest extends ServerTestCase {

    private final UserManager users = UserManager.getInstance();

    @Test
    public void registeredUserLogsInAndTheSessionIsKeptAndAnnounced() throws Exception {
        final String mobile = "13912345678";
        ApiResponse sent = call(l -> users.requestVerifyCode(context, mobile, false, l));
        assertTrue(sent.isSuccess());
        TvLoginResponse registered = call(l -> users.requestRegist(context, mobile, "secret1", server.users.sentCode(mobile), l));
        assertTrue(registered.isSuccess());
        // Registration alone leaves the device logged out.
        assertFalse(AppConfig.getInstance().isLoggedIn());

        final List<String> posted = new ArrayList<String>();
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        // The listener is added only around the login call and removed right after, so it counts
        // only that login's posts.
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_LOGIN");
        TvLoginResponse login = call(l -> users.requestTVLogin(context, mobile, "secret1", l));
        NotificationCenter.getInstance().removeListener(listener);

        assertTrue(login.isSuccess());
        assertEquals(1, posted.size());
        // Re-reading AppConfig from preferences shows that the login kept the session there, with
        // the registered user's id and no VIP.
        AppConfig.getInstance().init(context);
        assertTrue(AppConfig.getInstance().isLoggedIn());
        assertEquals(registered.getUser().getId(), AppConfig.getInstance().getUserId());
        assertFalse(AppConfig.getInstance().isVip());
    }

    @Test
    public void wrongPasswordAndWrongVerifyCodeShowTheServersMessage() throws Exception {
        TvLoginResponse login = call(l -> users.requestTVLogin(context, "13800000001", "wrong", l));
        ErrorHandler.showError(context, login);
        // idle lets the toast be posted before its text is read.
        idle(100);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        ApiResponse sent = call(l -> users.requestVerifyCode(context, "13700000000", false, l));
        TvLoginResponse registered = call(l -> users.requestRegist(context, "13700000000", "secret1", "wrong", l));
        ErrorHandler.showError(context, registered);
        idle(100);
        assertTrue(sent.isSuccess());
        // The verify code request still succeeded, while registering with a wrong code shows the
        // server's message and leaves the device logged out.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void qrLoginPollStaysPendingUntilTheCodeIsScanned() throws Exception {
        final String uuid = UUID.randomUUID().toString();
        QrCodeResponse qr = call(l -> users.tvYogaQrLogin(context, uuid, l));
        assertEquals(server.url() + "/qr/image?uuid=" + uuid, qr.getUrl());

        final AtomicReference<QrLoginResponse> done = new AtomicReference<QrLoginResponse>();
        users.tvYogaQrCheckUserLogin(context, uuid, (request, response, content) -> done.set(content));
        // 10000 ms of looper time pass with no scan, and the poll must give the listener nothing.
        idle(10000);
        assertNull(done.get());
        assertFalse(AppConfig.getInstance().isLoggedIn());

        server.users.scanQrCode(uuid, "13800000001");
        await(() -> done.get() != null);
        assertTrue(done.get().isSuccess());
        assertTrue(AppConfig.getInstance().isLoggedIn());
        assertEquals(1, AppConfig.getInstance().getUserId());
    }

    @Test
    public void tokenInvalidAnswerReachesTheInterceptorsBeforeTheListener() throws Exception {
        TvLoginResponse login = call(l -> users.requestTVLogin(context, "13800000002", "123456", l));
        AppConfig.getInstance().saveSession("expired", login.getUser());
        final AtomicReference<String> intercepted = new AtomicReference<String>();
        HttpExecutor.addInterceptor(new HttpExecutor.Interceptor() {
            @Override
            public boolean intercept(BaseRequest request, HttpResponse response) {
                intercepted.set(response.getText());
                // The interceptor records the raw answer text and returns false. The test still
                // expects the listener to receive the answer.
                return false;
            }

            @Override
            public void onRequest(BaseRequest request) {
            }
        });

        final AtomicReference<String> seenByListener = new AtomicReference<String>();
        ApiResponse answer = call(l -> AppConfig.getInstance().checkVip(context, (request, response, content) -> {
            // The listener copies what the interceptor recorded when it runs, which shows the
            // interceptor saw the answer first.
            seenByListener.set(intercepted.get());
            l.actionFinished(request, response, content);
        }));

        assertTrue(ApiResponse.isTokenInvaild(answer));
        assertTrue(ApiResponse.isTokenInvaild(JsonUtils.fromJsonString(seenByListener.get(), ApiResponse.class)));
        // Handling the token-invalid case logs the device out.
        BaseNavigator.handleTokenInvalid(context);
        assertFalse(AppConfig.getInstance().isLoggedIn());
    }
}
