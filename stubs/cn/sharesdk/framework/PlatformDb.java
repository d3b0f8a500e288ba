/*
 * Stand-in for ShareSDK's store of a platform's signed-in user.
 */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps a platform's user fields in a map; the getters read fixed keys, and exportData returns the
 * map as JSON.
 */
public class PlatformDb {
    private final String platformName;
    private final HashMap<String, String> data = new HashMap<>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public void put(String key, String value) {
        data.put(key, value);
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return data.get("userID");
    }

    public String getUserName() {
        return data.get("nickname");
    }

    public String getUserIcon() {
        return data.get("icon");
    }

    public String getUserGender() {
        return data.get("gender");
    }

    public String exportData() {
        return new JSONObject(data).toString();
    }
}
