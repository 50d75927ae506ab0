package com.pelvadex.tv.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvadex.tv.app.MainApplication;
import com.pelvadex.tv.module.exit.ExitAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.standin.ServerTestCase;

@Config(application = MainApplication.class)
public class YogaMainActivityTest extends ServerTestCase {

    @Test
    public void backOnMainOpensTheExitScreen() throws Exception {
        YogaMainActivity main = Robolectric.buildActivity(YogaMainActivity.class).setup().get();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(app.yoga.tv.R.id.appContent) instanceof YogaTrainFragment);

        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitAppActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
