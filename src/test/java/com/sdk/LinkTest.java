/*
 * Checks that a launch intent's link reaches Lua both as the latest link and as the install link.
 * Clearing empties only the latest link. A later intent replaces the latest link while the install
 * link keeps the room=1 value.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.junit.Test;

public class LinkTest extends AppTestBase {
    @Override
    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("cocosqp://invite?room=1"));
    }

    @Test
    public void linkParamsFollowTheLatestLinkAndInstallParamsStay() {
        assertEquals("cocosqp://invite?room=1", LuaInterface.getAPLinkParams());
        assertEquals("cocosqp://invite?room=1", LuaInterface.getInstallParams());
        LuaInterface.cleanAPLinkParams();
        assertEquals("", LuaInterface.getAPLinkParams());

        // The room=2 link arrives after clearing, so the latest-link getter shows it while the
        // install getter still shows the launch link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cocosqp://invite?room=2")));
        assertEquals("cocosqp://invite?room=2", LuaInterface.getAPLinkParams());
        assertEquals("cocosqp://invite?room=1", LuaInterface.getInstallParams());
    }
}
