/*
 * Stand-in for the customer-chat SDK: opening the chat starts the chat screen's intent with the
 * config values as extras.
 */
package com.echatsoft.echatsdk.core;

import android.content.Context;
import android.content.Intent;

import com.echatsoft.echatsdk.model.ChatParamConfig;

public class EChatSDK {
    public static final String ACTION_CHAT = "com.echatsoft.echatsdk.action.CHAT";

    public static void openEChatActivity(Context context, ChatParamConfig config) {
        Intent intent = new Intent(ACTION_CHAT)
                .putExtra("myData", config.getMyData())
                .putExtra("lan", config.getLan())
                .putExtra("echatTag", config.getEchatTag())
                .putExtra("metaData", config.getMetaData());
        if (config.getRouteEntranceId() != null) {
            intent.putExtra("routeEntranceId", (int) config.getRouteEntranceId());
        }
        context.startActivity(intent);
    }
}
