/*
 * Result codes passed as the first argument to AppActivity.callLuaScript, so Lua can tell which
 * native result a callback map carries.
 */
package com.sdk.mob;

public class SDKConstant {

    public static final int SDK_RESULT_IAP_PAY_SUCCESS = 0x1003;
    public static final int SDK_RESULT_AWS_UP_LOAD = 0x1004;
    public static final int SDK_RESULT_DEEPLINK_PARAM = 0x1005;

    //LUA 回调
    public static final int SDK_RESULT_PHOTO_CROP = 0x2001;
    /**
     * SDKMob posts these codes for push messages, tag and alias results, login and share outcomes.
     */
    public static final int SDK_RESULT_ON_MESSAGERECEIVE = 0x2002;
    public static final int SDK_RESULT_ON_TAGS_OPEAR = 0x2003;
    public static final int SDK_RESULT_ON_ALIAS_OPEAR = 0x2004;
    public static final int SDK_RESULT_ON_MOB_LOGIN = 0x2005;
    public static final int SDK_RESULT_ON_MOB_SHARE = 0x2006;

}
