/*
 * Opens the chat window from a JSON parameter string and checks the intent of the started
 * activity. Each string field becomes a string extra, routeEntranceId becomes an int extra, and
 * metaData is passed on as a JSON string.
 */
package com.sdk.echat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.echatsoft.echatsdk.core.EChatSDK;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.json.JSONObject;
import org.junit.Test;

public class EchatTest extends AppTestBase {
    @Test
    public void chatOpensWithTheConfigValues() throws Exception {
        String params = "{\"myData\":\"uid=7\",\"lan\":\"en\",\"routeEntranceId\":\"%s\",\"echatTag\":\"vip\",\"metaData\":{\"level\":3,\"name\":\"Ann\"}}";
        LuaInterface.openEchatWindow(String.format(params, "12"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(EChatSDK.ACTION_CHAT, chat.getAction());
        assertEquals("uid=7", chat.getStringExtra("myData"));
        assertEquals("en", chat.getStringExtra("lan"));
        assertEquals("vip", chat.getStringExtra("echatTag"));
        assertEquals(12, chat.getIntExtra("routeEntranceId", -1));
        JSONObject metaData = new JSONObject(chat.getStringExtra("metaData"));
        assertEquals(3, metaData.getInt("level"));
        assertEquals("Ann", metaData.getString("name"));

        // An empty routeEntranceId must leave the extra out entirely instead of storing some
        // default number.
        LuaInterface.openEchatWindow(String.format(params, ""));
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("routeEntranceId"));
    }
}
