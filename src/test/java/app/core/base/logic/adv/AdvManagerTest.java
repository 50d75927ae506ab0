package app.core.base.logic.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.core.base.bean.response.AdvListResponse;

import org.junit.Test;

import server.standin.ServerTestCase;

public class AdvManagerTest extends ServerTestCase {

    @Test
    public void splashAdComesFromTheServerAndAFailedQueryCallsBackEmpty() throws Exception {
        AdvListResponse splash = call(l -> AdvManager.getInstance().querySplashYogaTvAdv(context, l));
        assertEquals(1, splash.getAdvers().size());
        assertEquals(server.url() + "/media/adv_splash.jpg", splash.getAdvers().get(0).getImageUrl());
        assertEquals(Long.valueOf(5000), splash.getAdvers().get(0).getDuration());

        server.stop();
        assertNull(this.<AdvListResponse>call(l -> AdvManager.getInstance().querySplashYogaTvAdv(context, l)));
    }
}
