package com.sdk;

import android.app.Application;

/**
 * The application. SDKWrapper fills the link params from the intents that open the activity.
 */
public class SDKApplication extends Application {
    /** The data of the latest link that opened the app; Lua reads and clears it. */
    public static String deepLinkParams = "";
    /** The data of the link that started the app. */
    public static String installParams = "";
}
