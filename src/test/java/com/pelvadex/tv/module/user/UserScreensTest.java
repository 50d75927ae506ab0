package com.pelvadex.tv.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppConfig;
import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;
import shared.core.base.manager.program.DataManager;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.PrefUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.standin.ServerTestCase;

public class UserScreensTest extends ServerTestCase {

    /**
     * The text is set directly on the field, without any key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the common toast the screen shows over its content, or null. */
    private static String commonToast(Activity screen) {
        // The common toast is a view with the id content inside the activity's own window, not a
        // system toast, so ShadowToast does not see it.
        TextView content = (TextView) screen.findViewById(app.yoga.tv.R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** One press of Enter on the focused view. */
    private static void enter(Activity screen) {
        // A full press sends both down and up, so handlers acting on either event see it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void phoneLoginShowsTheServersMessageThenLogsInWithResultOk() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, ViewIds.mobile, "13800000001");
        type(login, ViewIds.password, "wrong");
        login.findViewById(ViewIds.commit_btn).performClick();
        // A wrong password shows the server's own message as a system toast, and the screen stays
        // open.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, ViewIds.password, "123456");
        login.findViewById(ViewIds.commit_btn).performClick();
        await(login::isFinishing);
        // A successful login finishes the screen with RESULT_OK and leaves the app logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void registerRefusesAWrongCodeAndWithTheSentOneRegistersAndLogsIn() throws Exception {
        final String mobile = "13912345678";
        // Leaving touch mode lets requestFocus work on views that are not focusable in touch mode,
        // as with a remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        final MobileRegisterActivity register = Robolectric.buildActivity(MobileRegisterActivity.class,
                new Intent().putExtra("activity_flow_type", 1)).setup().get();
        type(register, ViewIds.mobile, mobile);
        register.findViewById(ViewIds.mobile).requestFocus();
        enter(register);
        idle(500);
        // Enter in the mobile field only moves on: no code is sent by that press.
        assertTrue(register.findViewById(ViewIds.get_code_btn).isFocused());
        assertNull(server.users.sentCode(mobile));
        // With focus on the get-code button, the second Enter sends the code.
        enter(register);
        await(() -> server.users.sentCode(mobile) != null);

        type(register, ViewIds.verify_code, "wrong");
        type(register, ViewIds.password, "secret1");
        register.findViewById(ViewIds.commit_btn).performClick();
        // Registration errors appear in the common toast view, not in ShadowToast.
        await(() -> "验证码错误".equals(commonToast(register)));
        assertFalse(AppConfig.getInstance().isLoggedIn());

        type(register, ViewIds.verify_code, server.users.sentCode(mobile));
        register.findViewById(ViewIds.commit_btn).performClick();
        await(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(AppConfig.getInstance().isLoggedIn());
    }

    @Test
    public void qrLoginCompletesOnceScannedAlsoAfterTheScreenCameBack() throws Exception {
        ActivityController<WeChatLoginActivity> controller = Robolectric.buildActivity(WeChatLoginActivity.class).setup();
        final WeChatLoginActivity wechat = controller.get();
        final LazyLoadingImageView qr = (LazyLoadingImageView) wechat.findViewById(ViewIds.qrImage);
        // The QR image URL is set once the login session exists, and it carries the session's
        // uuid.
        await(() -> qr.getUrl() != null);
        controller.pause().stop();
        // The stand-in hands a scanned login out once: let the stopped screen's last check come
        // back before the scan, or that cancelled check takes the login.
        Thread.sleep(1000);
        controller.restart().resume();

        server.users.scanQrCode(Uri.parse(qr.getUrl()).getQueryParameter("uuid"), "13800000001");
        await(wechat::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wechat).getResultCode());
        assertEquals(1, AppConfig.getInstance().getUserId());
    }

    @Test
    public void logoutClearsTheSessionAndTheUsersTrainingAndIsAnnounced() throws Exception {
        // The user logs in and marks video 101 finished, so there is session and training data for
        // logout to clear.
        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000001", "123456", l));
        DataManager.getInstance().markVideoFinished(context, 101);
        final List<String> posted = new ArrayList<String>();
        // The listener records each notification name, so the count below shows that logout is
        // posted exactly once.
        NotificationCenter.OnEventListener listener = (name, param) -> posted.add(name);
        NotificationCenter.getInstance().addListener(listener, "NOTIFICATION_LOGOUT");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(ViewIds.logout_btn).performClick();
        // Logout asks for confirmation in a dialog before it acts.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirm).performClick();
        idle(100);
        // The listener is removed because NotificationCenter is a shared singleton that later
        // tests also use.
        NotificationCenter.getInstance().removeListener(listener);

        assertFalse(AppConfig.getInstance().isLoggedIn());
        assertTrue(DataManager.getInstance().getAllVideoStat().isEmpty());
        assertEquals(1, posted.size());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void privacyGateRefusesUntilAgreedThenOpensTheLogin() throws Exception {
        // Login type 1 with product id -1 is the plain login path, which opens LoginActivity.
        PrivacyTermsActivity terms = Robolectric.buildActivity(PrivacyTermsActivity.class,
                new Intent().putExtra("KEY_LOGIN_TYPE", 1).putExtra("PRODUCT_ID", -1L)).setup().get();
        // Confirming before the checkbox is ticked only shows a toast, and the screen neither
        // finishes nor starts anything.
        terms.onConfirmClicked(null);
        idle(100);
        assertEquals("勾选同意用户协议和隐私条款哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());

        terms.findViewById(ViewIds.protocolCheckBox).performClick();
        terms.onConfirmClicked(null);
        // Agreement is stored in preferences before the login is started.
        assertTrue(PrefUtils.getPreferences(context).getBoolean("KEYSP_TV_AGREE_PROTOCOL", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void privacyGateOfAProductLoginHandsTheLoginsResultOn() {
        PrivacyTermsActivity terms = Robolectric.buildActivity(PrivacyTermsActivity.class,
                new Intent().putExtra("KEY_LOGIN_TYPE", 0).putExtra("PRODUCT_ID", 5L)).setup().get();
        terms.findViewById(ViewIds.protocolCheckBox).performClick();
        terms.onConfirmClicked(null);

        ShadowActivity.IntentForResult login = shadowOf(terms).getNextStartedActivityForResult();
        assertEquals(WeChatLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1002, login.requestCode);
        // The gate stays open until the login result arrives.
        assertFalse(terms.isFinishing());
        // A RESULT_OK from the login finishes the gate and passes RESULT_OK back to its caller.
        shadowOf(terms).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }
}
