/*
 * Stand-in for the Mob push service (not rebuilt): keeps the receivers, gives a registration id
 * made once per install, keeps the tags and answers each tag call through the receivers, and
 * shows a local notification on its channel.
 */
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static final Set<String> tags = new LinkedHashSet<>();
    private static int notificationId = 0;

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            // The id is made locally from a random UUID and kept in preferences, unlike MobPush,
            // which gets the registration id from its servers.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        callback.onCallback(regId);
    }

    public static void addTags(String[] newTags) {
        for (String tag : newTags) tags.add(tag);
        for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
            // Every receiver hears success at once with error code 0, unlike MobPush, which
            // answers after its servers reply.
            receiver.onTagsCallback(MobSDK.getContext(), newTags, 1, 0);
        }
    }

    public static void cleanTags() {
        String[] cleaned = tags.toArray(new String[0]);
        tags.clear();
        for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onTagsCallback(MobSDK.getContext(), cleaned, 3, 0);
        }
    }

    public static void addLocalNotification(MobPushLocalNotification local) {
        Context context = MobSDK.getContext();
        Notification notification = new Notification.Builder(context, local.androidChannelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(local.title)
                .setContentText(local.content)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(++notificationId, notification);
        MobPushNotifyMessage message = new MobPushNotifyMessage(local.content, new HashMap<>());
        for (MobPushReceiver receiver : new ArrayList<>(receivers)) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }
}
