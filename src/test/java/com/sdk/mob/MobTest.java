/*
 * Exercises the push, share, login and link features of the SDKMob module. It works through
 * LuaInterface calls, injected callbacks on the module's private push receiver, and the share
 * library's platform listener. Lua answers are read by their SDKConstant codes and analytics
 * events from the log. It also checks that a change in the device image store reaches Lua, and
 * that after the activity is destroyed and started again each change is still reported once.
 */
package com.sdk.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.cocos2dx.lib.SDKWrapper;
import org.json.JSONObject;
import org.junit.Test;

public class MobTest extends AppTestBase {
    /**
     * Share JSON used by every share case; its url is what the link share turns into text.
     */
    private static final String SHARE = "{\"text\":\"join me\",\"title\":\"Poker\",\"imagePath\":\"/a.png\",\"url\":\"https://example.com/r/1\"}";

    /**
     * Fallback shares start a system chooser from the application context; this reads the text of
     * the intent wrapped inside it.
     */
    private String chooserText() {
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void registrationIdAndTags() throws Exception {
        String regId = LuaInterface.getRegID();
        // A 32-character lowercase hex id, returned unchanged by a second call.
        assertTrue(regId.matches("[0-9a-f]{32}"));
        assertEquals(regId, LuaInterface.getRegID());

        // Adding answers Lua with the tag list and operation 1; cleaning answers ret 0 and
        // operation 3.
        LuaInterface.setPushTags("add", "vip");
        LuaInterface.setPushTags("clean", "");
        List<JSONObject> lua = lua(SDKConstant.SDK_RESULT_ON_TAGS_OPEAR);
        assertEquals(2, lua.size());
        assertEquals("[vip]", lua.get(0).getString("data"));
        assertEquals(1, lua.get(0).getInt("operation"));
        assertEquals(0, lua.get(1).getInt("ret"));
        assertEquals(3, lua.get(1).getInt("operation"));
    }

    @Test
    public void localPushIsShownOnItsChannelAndReachesLua() throws Exception {
        LuaInterface.addClientPush("Tonight", "Table opens at 8", "win");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("win", shadowOf(nm).getAllNotifications().get(0).getChannelId());
        // One local push must leave both the win channel, with a sound, and the allin channel in
        // place.
        assertNotNull(nm.getNotificationChannel("win").getSound());
        assertNotNull(nm.getNotificationChannel("allin"));
        // Showing a local push also sends its content to Lua with the type MobPushNotifyMessage.
        JSONObject lua = lua(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE).get(0);
        assertEquals("Table opens at 8", lua.getString("data"));
        assertEquals("MobPushNotifyMessage", lua.getString("type"));
    }

    @Test
    public void pushServiceMessagesReachLuaByType() throws Exception {
        Field field = SDKMob.class.getDeclaredField("mMobPushReceiver");
        field.setAccessible(true);
        MobPushReceiver receiver = (MobPushReceiver) field.get(SDKWrapper.getInstance().getSDKClass("SDKMob"));
        // The null custom message adds no answer, and the alias callback answers under its own
        // code, so only the custom and opened messages count, giving two.
        receiver.onCustomMessageReceive(activity, null);
        receiver.onCustomMessageReceive(activity, new MobPushCustomMessage("silent"));
        receiver.onNotifyMessageOpenedReceive(activity, new MobPushNotifyMessage("opened", new HashMap<>()));
        receiver.onAliasCallback(activity, "ann", 1, 0);
        List<JSONObject> lua = lua(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE);
        assertEquals(2, lua.size());
        assertEquals("MobPushCustomMessage", lua.get(0).getString("type"));
        assertEquals("silent", lua.get(0).getString("data"));
        // An opened notification is reported with its own type, distinct from a received one.
        assertEquals("ClickMobPushNotifyMessage", lua.get(1).getString("type"));
        assertEquals("ann", lua(SDKConstant.SDK_RESULT_ON_ALIAS_OPEAR).get(0).getString("data"));

        // The link parameters sit in a public static field, so the test sets it directly.
        SDKMob.MobLinkRevParams = "scene=7";
        assertEquals("scene=7", LuaInterface.getMobLinkParams());
        LuaInterface.cleanMobLinkParams();
        assertEquals("", LuaInterface.getMobLinkParams());
    }

    @Test
    public void pushClickIsTracked() throws Exception {
        HashMap<String, String> extras = new HashMap<>();
        // The push extras carry URL-encoded JSON whose pushId ends up in the click event.
        extras.put("pushData", URLEncoder.encode("{\"pushId\":\"p7\"}", "utf-8"));
        // A new intent with a msg extra counts as a push click, which is recorded as an analytics
        // event.
        controller.newIntent(new Intent().putExtra("msg", new MobPushNotifyMessage("hi", extras)));
        JSONObject event = new JSONObject(logs("ThinkingAnalyticsSDK").get(0));
        assertEquals("CLIENT_CLICK_NOTIFY", event.getString("#event_name"));
        assertEquals("p7", event.getJSONObject("properties").getString("pushId"));
    }

    @Test
    public void imageStoreChangeReachesLua() throws Exception {
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Any change under the external image store sends ret 999 to Lua under the crop result
        // code.
        assertEquals(999, lua(SDKConstant.SDK_RESULT_PHOTO_CROP).get(0).getInt("ret"));

        // The app's activity is destroyed and started again: one change, one more call.
        controller.pause().stop().destroy();
        startApp();
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Two changes give two calls in total, so exactly one observer answers each change across
        // the restart.
        assertEquals(2, lua(SDKConstant.SDK_RESULT_PHOTO_CROP).size());
    }

    @Test
    public void loginOutcomesAndGenderRule() throws Exception {
        // An empty platform name is refused outright; Facebook is accepted, but its first Lua
        // answer is ret -1.
        assertFalse(LuaInterface.login(""));
        assertTrue(LuaInterface.login("Facebook"));
        assertEquals(-1, lua(SDKConstant.SDK_RESULT_ON_MOB_LOGIN).get(0).getInt("ret"));

        Platform platform = ShareSDK.getPlatform("Facebook");
        String[] genders = {"m", "f", "x"};
        for (String gender : genders) {
            // Each pass stores a gender and the user id, then fires the user-info completion; m, f
            // and any other value map to 0, 1 and 2.
            platform.getDb().put("gender", gender);
            platform.getDb().put("userID", "u1");
            platform.getPlatformActionListener().onComplete(platform, Platform.ACTION_USER_INFOR, new HashMap<>());
        }
        List<JSONObject> lua = lua(SDKConstant.SDK_RESULT_ON_MOB_LOGIN);
        assertEquals(0, lua.get(1).getInt("ret"));
        assertEquals("u1", lua.get(1).getString("uid"));
        assertEquals(0, lua.get(1).getInt("gender"));
        assertEquals(1, lua.get(2).getInt("gender"));
        assertEquals(2, lua.get(3).getInt("gender"));
        assertFalse(LuaInterface.isInstalled("Facebook"));
    }

    @Test
    public void shareRules() throws Exception {
        // Text that is not JSON and an empty platform both return -1, while a third argument of 1
        // returns 1.
        assertEquals(-1, LuaInterface.share("WhatsApp", 1, 0, "not json"));
        assertEquals(1, LuaInterface.share("WhatsApp", 1, 1, SHARE));
        assertEquals(-1, LuaInterface.share("", 1, 0, SHARE));

        // A platform name the module does not know goes to the system chooser with the share text
        // and returns 0, yet Lua still gets ret -1.
        assertEquals(0, LuaInterface.share("Any", 1, 0, SHARE));
        assertEquals("join me", chooserText());
        assertEquals(-1, lua(SDKConstant.SDK_RESULT_ON_MOB_SHARE).get(0).getInt("ret"));

        // WhatsApp's link share goes as text holding the URL; the service's error falls back to
        // the system chooser.
        assertEquals(0, LuaInterface.share("WhatsApp", 4, 0, SHARE));
        assertTrue(logs("SDKMob").contains("ShareParams--{shareType=1, title=null, text=https://example.com/r/1, url=null, imagePath=null}"));
        assertEquals("https://example.com/r/1", chooserText());
        assertEquals(3, lua(SDKConstant.SDK_RESULT_ON_MOB_SHARE).size());
    }
}
