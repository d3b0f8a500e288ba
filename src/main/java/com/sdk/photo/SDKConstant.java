/*
 * Integer codes: two message ids that double as activity request codes, plus a result id passed to
 * Lua.
 */
package com.sdk.photo;

public class SDKConstant
{
    public static final int MESSAGE_HANDLER_PHOTO = 4198;
    public static final int MESSAGE_HANDLER_CAMERA = 4199;
    public static final int SDK_RESULT_PHOTO_CROP = 0x1002;
}
