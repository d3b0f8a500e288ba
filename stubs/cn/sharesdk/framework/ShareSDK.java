/*
 * Stand-in for ShareSDK (sign-in and share service, not rebuilt): a platform for each non-empty
 * name, kept by name.
 */
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static Platform getPlatform(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        return platforms.computeIfAbsent(name, Platform::new);
    }

    public static void setActivity(Activity activity) {
        // No authorisation screen is shown here.
    }
}
