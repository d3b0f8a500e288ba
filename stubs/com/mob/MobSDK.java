/*
 * Stand-in for the Mob SDK core (push service, not rebuilt): keeps the context and answers the
 * privacy consent at once.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The granted flag is ignored and onComplete always runs at once, unlike MobSDK, which reports
     * the consent asynchronously and can answer onFailure.
     */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        callback.onComplete(null);
    }
}
