/*
 * Registers the voice module as an SDK service whose init only defers to SDKClass.init;
 * VoicePlayer logs under its TAG.
 */
package com.sdk.gvoice;

import android.content.Context;

import org.cocos2dx.lib.service.SDKClass;

public class SDKGVoice extends SDKClass {
    public static String TAG = "SDKGVoice";
    public void init(Context context) {
        super.init(context);
    }
}
