/*
 * Gives every SDK module a stored context plus no-op hooks for each activity callback that
 * SDKWrapper forwards. init keeps the context that getContext later returns, so a subclass that
 * overrides init must call super.init.
 */
package org.cocos2dx.lib.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

/**
 * Base of every SDK module. SDKWrapper calls init once at start and forwards each activity call
 * to the hooks below, which do nothing unless a module overrides them.
 */
public abstract class SDKClass {
    /**
     * Null until init runs; getContext returns null before that.
     */
    private Context mContext;

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onNewIntent(Intent intent) {}
    public void onRestart() {}
    public void onStop() {}
    public void onStart() {}
    public void onBackPressed() {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void handleMessage(Message msg) {}
}
