/*
 * Tests the Weex page host under MainApplication. A CommonWeexActivity renders a script URL from
 * the test server, forwards lifecycle changes to its Weex instance as global events, and its JS
 * bridge reports the logged-in user. A second test checks the engine's module and component
 * registry. It then sets a focus component's attributes through the annotated setters, as the
 * engine does.
 */
package com.pelvadex.tv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import app.res.anim.ViewIds;
import lib.core.base.manager.user.UserManager;
import lib.core.base.model.response.TvLoginResponse;

import com.pelvadex.tv.module.weex.CommonWeexActivity;
import com.talrizo.weex.module.WXJSBridge;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;

import server.standin.ServerTestCase;

/** The app's start sets up the Weex engine, so these tests run in the app's own application. */
@Config(application = MainApplication.class)
public class WeexPageTest extends ServerTestCase {

    @Test
    public void pageRendersItsUrlForwardsPauseAndResumeAndTellsScriptTheUser() throws Exception {
        Intent intent = new Intent(context, CommonWeexActivity.class).putExtra("url", server.url() + "/weex/page.js");
        ActivityController<CommonWeexActivity> controller = Robolectric.buildActivity(CommonWeexActivity.class, intent).setup();
        final CommonWeexActivity page = controller.get();
        // The renderer reports its view, which the page puts into its root.
        await(() -> ((FrameLayout) page.findViewById(ViewIds.weexRoot)).getChildCount() == 1);

        // Setup already resumed the page once, so one pause and resume yields resume, pause,
        // resume.
        controller.pause().resume();
        // The instance is reached through the BaseActivityTvWeex cast, and its firedGlobalEvents
        // list records the events in order.
        assertEquals(Arrays.asList("resume", "pause", "resume"), ((BaseActivityTvWeex) page).weexInstance.firedGlobalEvents);

        this.<TvLoginResponse>call(l -> UserManager.getInstance().requestTVLogin(context, "13800000002", "123456", l));
        // A bridge made after the login returns the logged-in user's id as a string.
        assertEquals("2", new WXJSBridge().getUserId());
    }

    @Test
    public void focusComponentsAreRegisteredAndTheirPageAttributesReachTheHostView() throws Exception {
        assertEquals(WXJSBridge.class, WXSDKEngine.modules.get("WXJSBridge"));
        // As the engine does: make the registered component, then set each attribute through its named setter.
        WXComponent<?> div = (WXComponent<?>) WXSDKEngine.components.get("divFocus").getConstructor(FrameLayout.class).newInstance(new FrameLayout(context));
        setAttribute(div, "focusable", "yes");
        // nextFocusDown takes an id name, which the component resolves to the int id
        // ViewIds.weexRoot.
        setAttribute(div, "nextFocusDown", "weexRoot");
        assertTrue(div.getHostView().isFocusableInTouchMode());
        assertEquals(ViewIds.weexRoot, div.getHostView().getNextFocusDownId());
    }

    private static void setAttribute(WXComponent<?> component, String name, String value) throws Exception {
        // Every public method annotated with the attribute's name is invoked with the string
        // value. A name with no setter is silently ignored.
        for (Method setter : component.getClass().getMethods()) {
            WXComponentProp prop = setter.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                setter.invoke(component, value);
            }
        }
    }
}
