/*
 * Stand-in for the analytics SDK, a small working replacement: it builds each event and user
 * record as the SDK would and writes it to the log as one JSON line; nothing is sent to a
 * network.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    /**
     * Only APP_CRASH here; the real enum also has start, end, install and other automatic event
     * types.
     */
    public enum AutoTrackEventType { APP_CRASH }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static long timeOffset = 0;

    private final String distinctId;
    private String accountId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> eventTimers = new HashMap<>();
    private boolean enabled = true;
    private boolean optedOut = false;

    private ThinkingAnalyticsSDK(Context context, String appId) {
        SharedPreferences prefs = context.getSharedPreferences("ta_" + appId, Context.MODE_PRIVATE);
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        distinctId = id;
    }

    /**
     * Builds a new instance on every call, unlike the real SDK, which keeps one instance per app
     * id; serverUrl is not used.
     */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return new ThinkingAnalyticsSDK(context, appId);
    }

    /** Server time in ms: later records carry it, shifted by the device clock's progress. */
    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void timeEvent(String eventName) {
        eventTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
        Long start = eventTimers.remove(eventName);
        try {
            if (start != null) {
                all.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad duration", e);
        }
        write("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        write("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        write("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        write("user_add", null, properties);
    }

    public void user_append(JSONObject properties) {
        write("user_append", null, properties);
    }

    /** false pauses tracking, true resumes it. */
    public void enableTracking(boolean enabled) {
        this.enabled = enabled;
    }

    /** Stops tracking until optInTracking. */
    public void optOutTracking() {
        optedOut = true;
    }

    public void optInTracking() {
        optedOut = false;
    }

    /** With APP_CRASH, an uncaught exception is tracked before it goes on to the former handler. */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        if (!eventTypes.contains(AutoTrackEventType.APP_CRASH)) {
            return;
        }
        final Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            JSONObject properties = new JSONObject();
            try {
                properties.put("#app_crashed_reason", Log.getStackTraceString(e));
            } catch (JSONException ignored) {
            }
            track("ta_app_crash", properties);
            if (former != null) {
                former.uncaughtException(thread, e);
            }
        });
    }

    private static JSONObject merge(JSONObject into, JSONObject from) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad properties", e);
        }
        return into;
    }

    private void write(String type, String eventName, JSONObject properties) {
        if (!enabled || optedOut) {
            return;
        }
        try {
            JSONObject record = new JSONObject()
                    .put("#type", type)
                    .put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                            .format(new Date(System.currentTimeMillis() + timeOffset)))
                    .put("#distinct_id", distinctId)
                    .put("properties", properties);
            if (eventName != null) {
                record.put("#event_name", eventName);
            }
            if (accountId != null) {
                record.put("#account_id", accountId);
            }
            Log.i(TAG, record.toString());
        } catch (JSONException e) {
            Log.e(TAG, "bad record", e);
        }
    }
}
