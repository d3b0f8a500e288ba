/*
 * Robolectric base class for the app's tests. Before each test it builds MainActivity from a
 * launcher intent through its full start-up lifecycle, and after each test it pauses, stops and
 * destroys it. Static helpers run the main thread's pending tasks, read log messages by tag, pick
 * out Lua bridge calls by tag, and play a permission rationale dialog through to the system's
 * answer. Because each reader idles the main looper before reading, work the app posts to the main
 * thread is seen by the next read.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as the launcher does, and reads what Lua and the log got. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by startApp before every test and torn down by stopApp after it; tests also use it to
     * send configuration changes.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Reused by tests that start a second MainActivity the same way.
     */
    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Before
    public void startApp() {
        // setup() runs create, start, post-create, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** Runs the main thread's pending tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages of the log tag, oldest first, after the main thread has run its tasks. */
    public static List<String> logs(String tag) {
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /** What Lua's GSDK_NOTIFY_CALL_FUNCTION got with this tag, oldest first. */
    public static List<JSONObject> lua(int tag) throws Exception {
        List<JSONObject> calls = new ArrayList<>();
        for (String msg : logs("Cocos2dxLuaJavaBridge")) {
            // Each bridge message is a function name, a space, then URL-encoded JSON. It is parsed
            // before the name check, so every message under this tag must have that form or the
            // call throws. For example, StartTest's rotation message yields one entry for
            // lua(12290).
            JSONObject json = new JSONObject(URLDecoder.decode(msg.substring(msg.indexOf(' ') + 1), "utf-8"));
            if (msg.startsWith("GSDK_NOTIFY_CALL_FUNCTION ") && json.getInt("tag") == tag) calls.add(json);
        }
        return calls;
    }

    /** The user taps the rationale dialog's button and the system answers the request. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Precondition: a dialog with a positive button is the latest alert dialog; tapping it is
        // what starts the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The request is recorded by Robolectric as an activity started for a result, with the
        // asked permission names in its extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED; a denial fills
        // it with -1, PERMISSION_DENIED.
        int[] results = new int[names.length];
        // Granting also marks the permissions as held by the application, so later permission
        // checks by the app pass too.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        else java.util.Arrays.fill(results, -1);
        // The result goes back to the activity the way the system would return it, then the main
        // thread runs whatever the app posts in reply.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }
}
