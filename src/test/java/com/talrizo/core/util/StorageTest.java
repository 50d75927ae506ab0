/*
 * Tests storage helpers under Robolectric. It covers a JSON round trip of a small bean, saving and
 * loading a map keyed by Integer in the app's file cache, a missing cache key, and the pixel size
 * of a generated QR code.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageTest {

    static class Plan {
        int id;
        List<String> items;
        @JsonIgnore
        String local;
    }

    @Test
    public void jsonRoundTripKeepsTheListAndDropsIgnoredFields() {
        Plan plan = new Plan();
        plan.id = 3;
        plan.items = Arrays.asList("a", "b");
        plan.local = "x";
        // After the round trip the list survives, the ignored field comes back null, and malformed
        // JSON yields null rather than an exception.
        Plan back = JsonUtils.fromJsonString(JsonUtils.toJson(plan), Plan.class);
        assertEquals(3, back.id);
        assertEquals(Arrays.asList("a", "b"), back.items);
        assertNull(back.local);
        assertNull(JsonUtils.fromJsonString("{broken", Plan.class));
    }

    @Test
    public void fileCacheKeepsIntegerKeyedMaps() {
        Context app = RuntimeEnvironment.getApplication();
        Plan plan = new Plan();
        plan.items = Arrays.asList("c");
        Map<Integer, Plan> map = new HashMap<Integer, Plan>();
        map.put(12, plan);
        StringUtils.save(app, "KEY_FILE_MEDITATION_LIST", map);
        // Key and value classes are given to loadMap, so lookup by the Integer 12 finds the saved
        // entry.
        Map<Integer, Plan> back = StringUtils.loadMap(app, "KEY_FILE_MEDITATION_LIST", Integer.class, Plan.class);
        assertEquals(Arrays.asList("c"), back.get(12).items);
        // A key never saved yields null.
        assertNull(StringUtils.loadList(app, "KEY_FILE_NOTHING", Plan.class));
    }

    @Test
    public void qrCodeHasTheAskedSize() {
        // A requested size of 250 gives a 250 by 250 bitmap.
        Bitmap qr = QrCodeUtil.createQrCode("http://qr.example/tvLogin/login.html?tvApp=yoga&uuid=1", 250);
        assertEquals(250, qr.getWidth());
        assertEquals(250, qr.getHeight());
    }
}
