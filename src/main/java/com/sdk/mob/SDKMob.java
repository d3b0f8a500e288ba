/*
 * Bridges the push, social login and share libraries to Lua. Each outcome is packed into a HashMap
 * whose "ret" key carries the status and is handed to AppActivity.callLuaScript with a code from
 * SDKConstant. init must run first: it starts the SDK, creates sound notification channels,
 * registers the push receiver, requests the registration id and starts watching both image stores,
 * and onDestroy removes the receiver and observers. The static methods serve calls from the game
 * side and share state only through the cached registration id and the deep-link parameter string.
 * share may fall back to shareSys, which opens the system chooser instead of a platform client.
 */
package com.sdk.mob;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;

import java.util.Arrays;
import java.util.HashMap;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.lib.LuaInterface;
import org.cocos2dx.lib.service.SDKClass;
import org.cocos2dx.qp.R;
import org.json.JSONObject;

public class SDKMob extends SDKClass {
    private static String TAG = "SDKMob";
    /**
     * Cached push registration id; it stays empty until the asynchronous request in getRegID
     * answers with a non-null id.
     */
    private static String gRegId = "";
    /**
     * Deep-link parameter string handed out by getMobLinkParams and reset to "" by
     * cleanMobLinkParams.
     */
    public static String MobLinkRevParams = "";
    /**
     * Kept so onDestroy can remove the same receiver instance that init added.
     */
    private MobPushReceiver mMobPushReceiver = null;
    private MediaContentObserver mInternalObserver = null;
    private MediaContentObserver mExternalObserver = null;

    /**
     * Forwards every change under a watched image store to Lua as an SDK_RESULT_PHOTO_CROP
     * callback with ret 999, without looking at which item changed.
     */
    private static class MediaContentObserver extends ContentObserver {
        private Uri mContentUri;

        /**
         * The handler passed in decides the thread onChange runs on; startScreenCapListen passes
         * one bound to the main looper.
         */
        public MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            HashMap<String, Object> retMap = new HashMap<String, Object>();
            retMap.put("ret", 999);
            AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_PHOTO_CROP, retMap);
        }
    }

    /**
     * Each call registers two more observers; onDestroy unregisters the last two.
     */
    public void startScreenCapListen(){
        // A main-looper handler, so the Lua callbacks from onChange are delivered on the main
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // notifyForDescendants is true, so changes to individual image rows under each collection
        // URI also trigger onChange.
        AppActivity.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        AppActivity.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }



    public void init(Context context) {
        super.init(context);
        Log.e(TAG, "SDKMob--:INIT");
        MobSDK.init(context);
        //渠道
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            // Each channel uses its raw sound's name as its id; addClientPush callers pass one of
            // these ids to get that sound.
            createChannel(context,"allin",R.raw.allin);
            createChannel(context,"timetip",R.raw.timetip);
            createChannel(context,"win",R.raw.win);
        }

        // All three message callbacks post to SDK_RESULT_ON_MESSAGERECEIVE, and Lua tells them
        // apart by "type": custom message, arrived notification, or clicked notification. A null
        // message is dropped with no callback.
        mMobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage customMessage) {
                Log.e(TAG, "onCustomMessageReceive" + customMessage);
                if (customMessage == null)
                    return;
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("ret", 0);
                retMap.put("data", customMessage.getContent());
                retMap.put("type","MobPushCustomMessage");
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE, retMap);
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage notifyMessage) {
                Log.e(TAG, "onNotifyMessageReceive" + notifyMessage);
                if (notifyMessage == null)
                    return;
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("ret", 0);
                retMap.put("data", notifyMessage.getContent());
                retMap.put("type","MobPushNotifyMessage");
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE, retMap);
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage notifyMessage) {
                Log.e(TAG, "onNotifyMessageOpenedReceive" + notifyMessage);
                if (notifyMessage == null)
                    return;
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("ret", 0);
                retMap.put("data", notifyMessage.getContent());
                retMap.put("type","ClickMobPushNotifyMessage");
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MESSAGERECEIVE, retMap);

            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("ret", errorCode);
                retMap.put("data", Arrays.toString(tags));
                retMap.put("operation", operation);
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_TAGS_OPEAR, retMap);
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
                HashMap<String, Object> retMap = new HashMap<String, Object>();
                retMap.put("ret", errorCode);
                retMap.put("data", alias);
                retMap.put("operation", operation);
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_ALIAS_OPEAR, retMap);
            }
        };
        MobPush.addPushReceiver(mMobPushReceiver);
        // Reports the privacy-policy grant as accepted; the outcome is only logged and holds up
        // nothing below.
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                Log.d(TAG, "隐私协议授权结果提交：成功");
            }
            @Override
            public void onFailure(Throwable t) {
                Log.d(TAG, "隐私协议授权结果提交：失败");
            }
        });

        // Starts the registration-id request early, so later getRegID calls can find the id
        // already cached.
        getRegID();
        startScreenCapListen();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Undoes init's registrations: the push receiver and the observer pair currently held in
        // the fields.
        MobPush.removePushReceiver(mMobPushReceiver);
        getContext().getContentResolver().unregisterContentObserver(mInternalObserver);
        getContext().getContentResolver().unregisterContentObserver(mExternalObserver);
    }

    @Override
    public void onNewIntent(Intent intent){
        Log.e(TAG, "onNewIntent");
        // Intents delivered to the running activity, such as one from a tapped push notification,
        // are routed to dealPushResponse.
        dealPushResponse(intent);
    }

    /**
     * Takes the notification from the "msg" extra and forwards its "pushData" extra as a
     * CLIENT_CLICK_NOTIFY tracking event; a missing bundle is logged and ignored.
     */
    private void dealPushResponse(Intent intent) {
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.e("PushResponse", "bundle的值为空" + bundle);
                return;
            }
            try {
                // A missing or differently typed "msg" extra throws here and is only logged, so an
                // ordinary intent never reaches the tracking call.
                MobPushNotifyMessage msg = (MobPushNotifyMessage) bundle.get("msg");
                HashMap<String, String> data = msg.getExtrasMap();
                String Params = data.get("pushData");
                LuaInterface.tarckTa("CLIENT_CLICK_NOTIFY",Params);
            } catch (Throwable e) {
                Log.e("PushResponse", "PushResponse catch: " + e);
            }
        }
    }

    /**
     * Creates one group and one high-importance channel under the same id, with lights, vibration,
     * no badge and the given raw sound.
     */
    private void createChannel(Context context,String channelId, int sound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(channelId, "自定义通知组");
            manager.createNotificationChannelGroup(channelGroup);
            String name = "自定义通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(false);
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Android fixes a channel's sound once it exists, so a later call with the same id
            // cannot change the sound.
            manager.createNotificationChannel(channel);
        }
    }


    /**
     * Returns the cached id at once. While the cache is empty, it also starts an asynchronous
     * request and returns "" for this call, so the caller must ask again after the callback has
     * stored the id.
     */
    public static String getRegID() {
        if (gRegId.isEmpty()) {
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String result) {
                    // 此处得到获取到的结果
                    if (result != null) {
                        gRegId = result;
                    } else {
                        gRegId = "";
                    }
                    Log.e(TAG, "RegistrationId:" + result);
                }
            });
        }
        return gRegId;
    }

    /**
     * Returns false only for an unknown platform name; true means authorization has started. The
     * outcome reaches Lua later on SDK_RESULT_ON_MOB_LOGIN with ret 0 for success, -1 for error
     * and 1 for cancel.
     */
    public static boolean login(String Name) {
        Platform plat = ShareSDK.getPlatform(Name);
        if (plat == null) {
            return false;
        }
        // Drops any stored authorization, so each login asks the user again and returns fresh
        // profile data.
        plat.removeAccount(true);
        plat.SSOSetting(false);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.e(TAG, "Login Success [" + platform.getName() + "]");

                HashMap<String, Object> loginMap = new HashMap<String, Object>();

                //性别转换 0=男，1=女，2=未知
                Integer gender = 2;
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                // The platform db's gender string "m" maps to 0 and "f" to 1; anything else, null
                // included, stays 2.
                if (platDB.getUserGender() != null && platDB.getUserGender().equals("m")) {
                    gender = 0;
                } else if (platDB.getUserGender() != null && platDB.getUserGender().equals("f")) {
                    gender = 1;
                }
                loginMap.put("ret", 0);
                loginMap.put("platformType", platDB.getPlatformNname());//所在平台的名称
                loginMap.put("uid", platDB.getUserId()); //关键
                loginMap.put("nickname", platDB.getUserName());      //关键
                loginMap.put("icon", platDB.getUserIcon());          //关键
                loginMap.put("gender", gender); //关键
                // rawData carries the whole platform db export, so Lua can read fields beyond the
                // four key ones.
                loginMap.put("rawData", platform.getDb().exportData());
                Log.e(TAG, "LOGIN MAP==" + loginMap.keySet());
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_LOGIN, loginMap);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(TAG, "Login onError");
                throwable.printStackTrace();
                HashMap<String, Object> loginMap = new HashMap<String, Object>();
                loginMap.put("ret", -1);

                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_LOGIN, loginMap);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e(TAG, "Login onCancel");

                HashMap<String, Object> loginMap = new HashMap<String, Object>();
                loginMap.put("ret", 1);
                AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_LOGIN, loginMap);
            }
        });
        // The library gets the current activity before showUser, which starts authorization and
        // then fetches the user profile.
        ShareSDK.setActivity(AppActivity.getInstance());
        plat.showUser(null);
        return true;
    }

    /**
     * The return value is only the immediate status. It is -1 for an unknown platform or any
     * thrown error, 1 when ClientOnly is 1 and the platform's client app is not valid, and
     * shareSys's result for branches routed to the system chooser. Otherwise it is 0, and the real
     * outcome arrives later on SDK_RESULT_ON_MOB_SHARE.
     */
    public static int share(String SharePlatName, final Integer ShareType, final Integer ClientOnly, String ShareParams) {

        try {
            Platform platform = ShareSDK.getPlatform(SharePlatName);
            Log.e(TAG, "oriParams--" + ShareParams);
            // Parsing comes before the "Any" check, so malformed JSON returns -1 even for the
            // system chooser path.
            JSONObject shareJson = new JSONObject(ShareParams);
            // Tested before the null check, so "Any" reaches the system chooser whatever
            // getPlatform returned for it.
            if (SharePlatName.equals("Any")) {
                return shareSys(shareJson, ShareType);
            }

            if (platform == null) {
                return -1;
            }

            // ClientOnly is unboxed here, so a null value throws and is caught as -1.
            if (ClientOnly == 1) {
                if (!platform.isClientValid()) { //判断是否支持SSO
                    Log.e(TAG, "Only support App Type!");
                    return 1;
                }
            }

            // getString throws on a missing key, so text, title, imagePath and url must all be
            // present, even for branches that ignore some of them.
            String shareText = shareJson.getString("text");
            String shareTitle = shareJson.getString("title");
            String shareImgPath = shareJson.getString("imagePath");
            String shareUrl = shareJson.getString("url");

            // Defaults take every field from the JSON plus the caller's share type; the branches
            // below override them per platform.
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setText(shareText);                  //文本
            sp.setImagePath(shareImgPath);          //图片的绝对路径
            sp.setUrl(shareUrl);                    //链接
            sp.setTitle(shareTitle);                //标题
            sp.setShareType(ShareType);             //类型  图片等

            if (SharePlatName.equals("WhatsApp")) {
                // Type 4 becomes a plain-text share whose only content is the url string, sent as
                // the message text.
                if (ShareType == 4) {

                    sp.setUrl(null);
                    sp.setImagePath(null);
                    sp.setShareType(Platform.SHARE_TEXT);
                    sp.setTitle(null);
                    sp.setText(shareUrl);
                } else if (ShareType == 1) {
                }

            } else if (SharePlatName.equals("FacebookMessenger")) {

                // This platform, like LinkedIn below, always goes through the system chooser, and
                // share returns that method's code.
                return shareSys(shareJson, ShareType);

            } else if (SharePlatName.equals("Line")) {

                if (ShareType == 4) {
                    sp.setUrl(null);
                    sp.setImagePath(null);
                    sp.setTitle(null);
                    sp.setText(shareUrl);
                    sp.setShareType(Platform.SHARE_TEXT);
                } else if (ShareType == 2) {
                    // Type 2 here goes through the system chooser, which sends the url as plain
                    // text.
                    return shareSys(shareJson, ShareType);
                }

            } else if (SharePlatName.equals("Telegram")) {
                if (ShareType == 4) {
                    sp.setUrl(null);
                    sp.setImagePath(null);
                    sp.setTitle(null);
                    sp.setText(shareUrl);
                    sp.setShareType(Platform.SHARE_TEXT);
                } else if (ShareType == 1) {

                } else if (ShareType == 2) {

                }

            } else if (SharePlatName.equals("LinkedIn")) {

                return shareSys(shareJson, ShareType);

            } else if (SharePlatName.equals("Email")) {

                // Mail gets a fixed subject and a body of the text, a newline, then the url; the
                // image is dropped.
                sp.setShareType(Platform.SHARE_TEXT);
                sp.setImagePath(null);
                sp.setTitle("YYPoker");
                sp.setText(shareText + "\n" + shareUrl);

            } else if (SharePlatName.equals("ShortMessage")) {

                // Short messages carry the text with the url on the next line, and no title or
                // image.
                sp.setShareType(Platform.SHARE_TEXT);
                sp.setTitle(null);
                sp.setText(shareText + "\n" + shareUrl);
                sp.setImagePath(null);

            }

            Log.e(TAG, "SharePlatName--" + SharePlatName);
            Log.e(TAG, "ShareType--" + ShareType);
            Log.e(TAG, "ShareParams--" + sp);

            // The listener is set just before share, so it handles this request. On error Lua
            // first gets ret -1, and then the system chooser is opened with the same JSON and
            // type.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.e(TAG, "Share Success [" + platform.getName() + "]");
                    HashMap<String, Object> shareMap = new HashMap<String, Object>();
                    // Library result fields are copied first, so the ret put after them wins if
                    // the library also sent a ret key.
                    shareMap.putAll(hashMap);
                    shareMap.put("ret", 0);

                    AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_SHARE, shareMap);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                    Log.e(TAG, "Share onError");
                    throwable.printStackTrace();
                    HashMap<String, Object> shareMap = new HashMap<String, Object>();
                    shareMap.put("ret", -1);
                    AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_SHARE, shareMap);

                    shareSys(shareJson, ShareType);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.e(TAG, "Share onCancel");

                    HashMap<String, Object> shareMap = new HashMap<String, Object>();
                    shareMap.put("ret", 1);
                    AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_SHARE, shareMap);
                }
            });
            // Returns at once; the listener above delivers the result.
            platform.share(sp);


        } catch (Throwable e) {
            Log.e("ShareSDK", "FacebookShare shareImage catch: " + e);
            return -1;
        }

        return 0;
    }

    /**
     * Opens the system share chooser with one plain-text extra: the url for types 2 and 4, the
     * text for type 1. Any other type gets an intent with no MIME type or extra. Returns -1 if a
     * key is missing or the chooser cannot start. Otherwise it posts ret -1 to
     * SDK_RESULT_ON_MOB_SHARE and returns 0, since the chooser's own outcome is not observed here.
     */
    public static int shareSys(JSONObject shareJson, Integer shareType) {

        Log.e("ShareSDK", "IN SYS SHARE");
        try {
            // All three keys are read up front, so each must be present even though at most one is
            // sent.
            String shareText = shareJson.getString("text");
            String shareUrl = shareJson.getString("url");
            String shareImgPath = shareJson.getString("imagePath");


            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为

            if (shareType == 2) {   //图片

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            } else if (shareType == 4) { //网站

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            } else if (shareType == 1) { //文本

                shareIntent.setType("text/plain");//设置分享内容的类型
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            }

            AppActivity.getContext().startActivity(Intent.createChooser(shareIntent, "mytitle"));

        } catch (Throwable e1) {
            e1.printStackTrace();
            return -1;
        }

        HashMap<String, Object> shareMap = new HashMap<String, Object>();
        shareMap.put("ret", -1);
        AppActivity.getInstance().callLuaScript(SDKConstant.SDK_RESULT_ON_MOB_SHARE, shareMap);

        return 0;
    }

    /**
     * Reads the stored parameters without clearing them; cleanMobLinkParams resets them to ""
     * separately.
     */
    public static String getMobLinkParams() {
        Log.e("ShareSDK", "In getMobLinkParams");

        return MobLinkRevParams;
    }

    public static void cleanMobLinkParams() {
        Log.e("ShareSDK", "In cleanMobLinkParams");
        MobLinkRevParams = "";
    }

    /**
     * The operation "clean" removes all tags and ignores Tag; any other value adds the single Tag.
     * Errors, a null Operation included, are printed and swallowed, and results come back through
     * onTagsCallback in init's receiver.
     */
    public static void setPushTags(String Operation,String Tag) {

        Log.e(TAG, "setPushTags--" + Operation);
        try {

            // Wrapped in a one-element array because addTags takes an array.
            String[] tags = new String[]{Tag};
            if (Operation.equals("clean")){
                MobPush.cleanTags();
            }else{
                MobPush.addTags(tags);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * True only when the platform name is known and its client app is valid on this device.
     */
    public static boolean isInstalled(String Name) {
        Platform platform = ShareSDK.getPlatform(Name);

        if (platform == null) {
            return false;
        }

        if (platform.isClientValid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hands a local notification to the push library. On API 26 and up the channel id selects the
     * channel, so passing allin, timetip or win from init gives that channel's sound.
     */
    public static void addClientPush(String title, String content,String andchannelid) {
        MobPushLocalNotification localNotification = new MobPushLocalNotification();
        localNotification.setTitle(title);
        localNotification.setContent(content);
        localNotification.setAndroidChannelId(andchannelid);
        MobPush.addLocalNotification(localNotification);
    }
}
