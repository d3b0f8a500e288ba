/*
 * Drives LuaInterface's analytics calls and checks the records that the analytics stub logs as one
 * JSON line each under the ThinkingAnalyticsSDK tag. records() parses every such line, oldest
 * first, and last() takes the newest. Tracked events go in URL-encoded through encoded(), while
 * super and user properties go in as plain JSON. Timed events are measured against Robolectric's
 * main-looper clock, which the test moves forward by hand.
 */
package com.sdk.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.json.JSONObject;
import org.junit.Test;

public class TaTest extends AppTestBase {
    private static List<JSONObject> records() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        // logs() first runs the main thread's pending tasks, so records written by posted work are
        // included.
        for (String line : logs("ThinkingAnalyticsSDK")) records.add(new JSONObject(line));
        return records;
    }

    private static JSONObject last() throws Exception {
        List<JSONObject> records = records();
        // Throws IndexOutOfBoundsException when nothing was logged, so each test calls it only
        // after a call that should have written a record.
        return records.get(records.size() - 1);
    }

    private static String encoded(String json) throws Exception {
        // URLEncoder turns a space into '+', so the "r 8" room below checks that the receiving
        // side decodes it back to a space.
        return URLEncoder.encode(json, "utf-8");
    }

    @Test
    public void trackedEventCarriesItsAndSuperProperties() throws Exception {
        LuaInterface.setSuperTa("{\"channel\":\"gp\",\"level\":1}");
        // The event's own level 3 must win over the super property's level 1, because event
        // properties are merged in after the super ones.
        LuaInterface.tarckTa("enter_room", encoded("{\"room\":\"r 8\",\"level\":3}"));
        JSONObject event = last();
        assertEquals("track", event.getString("#type"));
        assertEquals("enter_room", event.getString("#event_name"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("r 8", properties.getString("room"));
        assertEquals("gp", properties.getString("channel"));
        assertEquals(3, properties.getInt("level"));

        // This decodes to text that is not valid JSON, so no record may be written: the count
        // stays at 1, the enter_room event.
        LuaInterface.tarckTa("broken", "%7Bnot json");
        assertEquals(1, records().size());
    }

    @Test
    public void timedEventCarriesItsDuration() throws Exception {
        LuaInterface.startEvntTimeTa("match");
        // Moving the looper clock 2500 ms also moves SystemClock.elapsedRealtime, so the stub
        // computes 2500 / 1000.0 = 2.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        LuaInterface.tarckTa("match", encoded("{}"));
        assertEquals(2.5, last().getJSONObject("properties").getDouble("#duration"), 0.001);
        // The first track removed the timer, so a second track of the same event carries no
        // #duration.
        LuaInterface.tarckTa("match", encoded("{}"));
        assertFalse(last().getJSONObject("properties").has("#duration"));
    }

    @Test
    public void userRecordTypes() throws Exception {
        // Each pair is the kind passed from Lua and the record #type it must produce; every pass
        // checks the newest record.
        String[][] cases = {{"once", "user_setOnce"}, {"add", "user_add"}, {"append", "user_append"}, {"set", "user_set"}};
        for (String[] c : cases) {
            LuaInterface.setUserTa(c[0], "{\"coins\":5}");
            assertEquals(c[1], last().getString("#type"));
            assertEquals(5, last().getJSONObject("properties").getInt("coins"));
        }
    }

    @Test
    public void trackingStates() throws Exception {
        // Expected outcome: events after "unable" and after "out" are dropped, and the second "on"
        // does not undo "out". Only "rein" does, so only the first "on" and "rein" are recorded.
        String[] states = {"unable", "on", "out", "on", "rein"};
        for (String state : states) {
            LuaInterface.changeStateTa(state);
            LuaInterface.tarckTa(state, encoded("{}"));
        }
        List<JSONObject> records = records();
        assertEquals(2, records.size());
        assertEquals("on", records.get(0).getString("#event_name"));
        assertEquals("rein", records.get(1).getString("#event_name"));
    }

    @Test
    public void distinctIdAccountAndCalibratedTime() throws Exception {
        // The distinct id must be non-null and the same on repeated calls.
        String distinctId = LuaInterface.getdistinctIdTa();
        assertNotNull(distinctId);
        assertEquals(distinctId, LuaInterface.getdistinctIdTa());
        LuaInterface.loginTa("user-42");
        // A non-numeric time must be ignored without throwing; the numeric call that follows sets
        // the offset used by later records.
        LuaInterface.calibrateTime("not a number");
        LuaInterface.calibrateTime("1700000000000");
        LuaInterface.tarckTa("login", encoded("{}"));
        JSONObject event = last();
        assertEquals("user-42", event.getString("#account_id"));
        assertEquals(distinctId, event.getString("#distinct_id"));
        // Only the minute is compared, because the record's time is the calibrated value plus the
        // real time that has passed since calibration. Both sides format in the default time zone.
        assertTrue(event.getString("#time").startsWith(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(1700000000000L))));
    }

    @Test
    public void crashIsTrackedBeforeTheFormerHandler() throws Exception {
        // The handler is saved and restored in finally, so the crash handler installed by
        // enableAutoTrackTa does not outlive this test.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed first, so it becomes the former handler that the
        // crash handler hands the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            LuaInterface.enableAutoTrackTa();
            RuntimeException crash = new RuntimeException("boom");
            // Calling the installed handler directly, rather than throwing, runs the crash path
            // without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals("ta_app_crash", last().getString("#event_name"));
            // The reason is the whole stack trace text, which contains the exception message.
            assertTrue(last().getJSONObject("properties").getString("#app_crashed_reason").contains("boom"));
            assertEquals(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
