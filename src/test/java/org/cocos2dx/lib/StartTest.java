package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.ViewGroup;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startRegistersEveryModuleAndRotationReachesLua() throws Exception {
        for (String name : new String[]{"DeviceInfo", "SDKMob", "SDKEchat", "SDKPhoto", "SDKTa", "SDKGBill", "SDKGVoice"}) {
            assertNotNull(name, SDKWrapper.getInstance().getSDKClass(name));
        }
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);

        assertTrue(logs("Cocos2dxLuaJavaBridge").contains("GSDK_NOTIFY_CALL_FUNCTION %7B%22ret%22%3A0%2C%22tag%22%3A12290%7D"));
        assertEquals(1, lua(12290).size());
    }
}
