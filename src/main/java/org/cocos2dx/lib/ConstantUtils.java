/*
 * Holds the integer codes and event name strings shared by the Java SDK layer and the Lua side.
 * These are result codes, callback tags that callLuaScript puts under "tag", and game event names
 * whose values equal their constant names.
 */
package org.cocos2dx.lib;

public class ConstantUtils {

    // 错误码
    public static final int ERROR_SUCCESS = 0; // 成功
    public static final int ERROR_UNKNOW = -1; // 未知错误
    public static final int ERROR_FAILED_1 = 1; // 错误1
    public static final int ERROR_FAILED_2 = 2; // 错误2
    public static final int ERROR_FAILED_3 = 3; // 错误3
    public static final int ERROR_FAILED_4 = 4; // 错误4
    public static final int ERROR_FAILED_5 = 5; // 错误5

    public static final int SDKMOB_CONSTANT = 8193; // mobile回调结果
    public static final int SDKPHOTO_CONSTANT = 4097; // 相册回调结果
    /**
     * AppActivity.onConfigurationChanged sends this as the tag, together with ret 0.
     */
    public static final int SDK_RESULT_ORIENTATION = 12290; // 横竖屏切换消息回调

    /**
	 * 游戏事件
	 */
	public final static String CLIENT_FIRST_LANUCH = "CLIENT_FIRST_LANUCH";
	public final static String CLIENT_CLICK_DEEPLINK = "CLIENT_CLICK_DEEPLINK";
	public final static String CLIENT_CLICK_NOTIFY = "CLIENT_CLICK_NOTIFY";
    public final static String CLIENT_PAY_SUCCESS = "CLIENT_PAY_SUCCESS";
}
