/*
 * Checks what MainActivity's start-up leaves in place: every SDK module registered with SDKWrapper
 * and a Cocos2dxGLSurfaceView as the content root. It also checks that a screen rotation is
 * reported to Lua exactly once. A second launch that is not the task root must leave the first
 * activity in charge, so later calls still reach Lua through it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.sdk.mob.SDKConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
    @Test
    public void startRegistersEveryModuleAndRotationReachesLua() throws Exception {
        for (String name : new String[]{"DeviceInfo", "SDKMob", "SDKEchat", "SDKPhoto", "SDKTa", "SDKGBill", "SDKGVoice"}) {
            assertNotNull(name, SDKWrapper.getInstance().getSDKClass(name));
        }
        // The GL surface view must be the first child of the content view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange delivers the landscape configuration to the running activity, which
        // must report it to Lua.
        controller.configurationChange(landscape);

        // The exact encoded bridge message is checked, and lua(12290) confirms it was sent only
        // once.
        assertTrue(logs("Cocos2dxLuaJavaBridge").contains("GSDK_NOTIFY_CALL_FUNCTION %7B%22ret%22%3A0%2C%22tag%22%3A12290%7D"));
        assertEquals(1, lua(12290).size());
    }

    @Test
    public void secondInstanceThatIsNotTheRootLeavesTheFirstInCharge() throws Exception {
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, launchIntent());
        shadowOf(second.get()).setIsTaskRoot(false);
        // The second instance runs its whole lifecycle; because it is not the task root, it must
        // not replace the registered instance.
        second.setup().pause().stop().destroy();
        assertSame(activity, AppActivity.getInstance());
        LuaInterface.addClientPush("Tonight", "Table opens at 8", "win");
        // The push must reach Lua exactly once, through the first activity that is still in
        // charge.
        assertEquals(1, lua(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE).size());
    }
}
