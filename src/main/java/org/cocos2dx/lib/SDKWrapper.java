/*
 * Holds one process-wide set of SDK modules and passes every activity lifecycle, result,
 * permission and message call on to each of them. init first copies the launch intent's data
 * string into SDKApplication's two static link fields. It then builds the seven modules, calls
 * init on each with the activity, and stores each under its simple class name in a LinkedHashMap,
 * so forwarding always runs in creation order. onNewIntent updates only the latest-link field,
 * which leaves the install link as it was set at start. getSDKClass lets other code, tests
 * included, reach one module by that name.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.sdk.SDKApplication;
import com.sdk.echat.SDKEchat;
import com.sdk.googlebill.SDKGBill;
import com.sdk.gvoice.SDKGVoice;
import com.sdk.mob.SDKMob;
import com.sdk.photo.SDKPhoto;
import com.sdk.ta.SDKTa;

import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.service.SDKClass;

/**
 * Creates the program's SDK modules, keeps them under their class names and forwards every
 * activity call to each of them.
 */
public class SDKWrapper {
    private static String TAG = "SDKWrapper";
    /**
     * Created eagerly, so every caller shares one module map; a second init replaces the modules
     * instead of adding a second set.
     */
    private static SDKWrapper gInstance = new SDKWrapper();

    /**
     * Keys are simple class names, so two modules with the same simple name would leave only the
     * later one reachable and forwarded to.
     */
    private final Map<String, SDKClass> mSDKClasses = new LinkedHashMap<>();

    public static SDKWrapper getInstance() {
        return gInstance;
    }

    public void setGLSurfaceView(GLSurfaceView view, Context context) {
        // Called before init; no SDK module of this program draws on the GL view.
    }

    /**
     * Must run before any forwarding call; until then the map is empty and every on-method does
     * nothing.
     */
    public void init(AppActivity activity) {
        // A link that starts the app is both the install link and the latest link.
        String link = activity.getIntent().getDataString();
        // A launch intent without data leaves both fields at their previous values, which on a
        // fresh process are the empty strings.
        if (link != null) {
            SDKApplication.deepLinkParams = SDKApplication.installParams = link;
        }
        // Dropping the old modules before creating new ones means only instances initialised with
        // the current activity receive later calls.
        mSDKClasses.clear();
        SDKClass[] sdkClasses = {new DeviceInfo(), new SDKMob(), new SDKEchat(), new SDKPhoto(),
                new SDKTa(), new SDKGBill(), new SDKGVoice()};
        for (SDKClass sdk : sdkClasses) {
            Log.i(TAG, "init " + sdk.getClass().getSimpleName());
            // Each module is initialised before it is registered, so if its init throws, that
            // module and every later one are never added.
            sdk.init(activity);
            mSDKClasses.put(sdk.getClass().getSimpleName(), sdk);
        }
    }

    /**
     * Returns null for a name that is not registered, and for every name before init.
     */
    public SDKClass getSDKClass(String className) {
        return mSDKClasses.get(className);
    }

    public void onResume() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onResume();
    }

    public void onPause() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onPause();
    }

    public void onDestroy() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        String link = intent.getDataString();
        if (link != null) {
            // Only the latest-link field changes, and it changes before any module sees the
            // intent; installParams keeps the link that started the process.
            SDKApplication.deepLinkParams = link;
        }
        for (SDKClass sdk : mSDKClasses.values()) sdk.onNewIntent(intent);
    }

    public void onRestart() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onRestart();
    }

    public void onStop() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onStop();
    }

    public void onStart() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onStart();
    }

    public void onBackPressed() {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void handleMessage(Message msg) {
        for (SDKClass sdk : mSDKClasses.values()) sdk.handleMessage(msg);
    }
}
