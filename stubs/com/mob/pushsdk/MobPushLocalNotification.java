/*
 * Stand-in for a Mob push local notification.
 */
package com.mob.pushsdk;

/**
 * Only stores a notification's title, text and channel.
 */
public class MobPushLocalNotification {
    String title;
    String content;
    String androidChannelId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAndroidChannelId(String androidChannelId) {
        this.androidChannelId = androidChannelId;
    }
}
