/*
 * Exposes static entry points that either read device and system state directly or forward calls
 * to optional SDK modules. Device queries pass straight to DeviceInfo, while the clipboard,
 * window, orientation and home-screen helpers act on the single AppActivity instance. SDK calls go
 * through callSdkClassMethod, which finds the module registered in SDKWrapper by simple class
 * name, resolves a public method by reflection from a package and class name pair held in the
 * private fields at the end, and hands both to an InvokeCallBack that performs the invoke. Because
 * the callback runs synchronously, value-returning wrappers store the result in a one-element
 * array and return its preset default when the module is absent or a reflective step fails.
 */
package org.cocos2dx.lib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.icu.util.Currency;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sdk.SDKApplication;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.service.SDKClass;
import org.json.JSONObject;

public class LuaInterface
{
    /**
     * Log tag used by the setPushTags, isInstalled and loginTa traces.
     */
    static String TAG="LuaInterface";
    /**
     * Receives the registered module instance and the Method resolved against its class;
     * implementations call method.invoke and catch their own exceptions, and execute runs before
     * callSdkClassMethod returns.
     */
    interface InvokeCallBack
    {
        void execute(SDKClass sdkc,Method method);
    }

    // Looks up the registered SDK instance and invokes the named method on it via reflection
    public static void callSdkClassMethod(String pkg,String className,String methodName,InvokeCallBack callBack,Class<?> ... paramTypes)
    {
        // The simple class name is the lookup key in SDKWrapper; a null result means the module is
        // not registered, and then only a short toast naming the class is shown, so the callback
        // never runs.
        SDKClass sdkc=SDKWrapper.getInstance().getSDKClass(className);
        if(null == sdkc)
            Toast.makeText(AppActivity.getInstance(),"未集成["+className+"]",Toast.LENGTH_SHORT).show();
        else
        {
            try
            {
                // Loads the class from package plus class name, e.g. "com.sdk.mob" and "SDKMob"
                // give com.sdk.mob.SDKMob; getMethod finds only public methods whose parameter
                // types match paramTypes exactly, so a wrapper passing Integer.class needs a
                // target declared with Integer, not int.
                Class<?> sdkClass = Class.forName(pkg+"."+className);
                Method method = sdkClass.getMethod(methodName,paramTypes );
                // Runs the callback on the calling thread, so any value it stores is visible once
                // this method returns.
                callBack.execute(sdkc,method);
            }
            catch (Exception e)
            {
                // A failed class or method lookup is printed and swallowed; the callback is
                // skipped and the caller keeps its default value.
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when SDKWrapper holds an instance under this simple class name; it does not check
     * that the class can be loaded or that any method exists.
     */
    public static boolean isInstallSdk(String className)
    {
        return SDKWrapper.getInstance().getSDKClass(className)!=null;
    }

    /**
     * The device getters from here down to getDeviceBrand return DeviceInfo values unchanged,
     * adding no caching or conversion.
     */
    public static int getWifiSignal()
    {
        return DeviceInfo.getWifiSignal();
    }

    public static int getMobileSignal()
    {
        return DeviceInfo.getMobileSignal();
    }

    public static int getBattery()
    {
        return DeviceInfo.getBattery();
    }

    public static boolean isCharge()
    {
        return DeviceInfo.isCharge();
    }

    public static int getNetWorkType()
    {
        return DeviceInfo.getNetWorkType();
    }

    public static String getNetWorkName()
    {
        return DeviceInfo.getNetWorkName();
    }

    public static String getUUID()
    {
        return DeviceInfo.getUUID();
    }

    public static float getLongitude()
    {
        return DeviceInfo.getLongitude();
    }

    public static float getLatitude()
    {
        return DeviceInfo.getLatitude();
    }

    public static String getMacAddress()
    {
        return DeviceInfo.getMacAddress();
    }

    public static boolean isSimulator()
    {
        return DeviceInfo.isSimulator();
    }

    public static String getAppVersion()
    {
        return DeviceInfo.getAppVersion();
    }

    public static String getSystemVersion()
    {
        return DeviceInfo.getSystemVersion();
    }

    public static String getSystemModel()
    {
        return DeviceInfo.getSystemModel();
    }

    public static String getDeviceBrand()
    {
        return DeviceInfo.getDeviceBrand();
    }

    public static boolean copyToClipboard(String text)
    {
        // Relies on the clipboard manager held by the current AppActivity; returns false without
        // copying when that field is null.
        ClipboardManager clipboardManager = AppActivity.getInstance().mClipboardManager;
        if(clipboardManager == null) return false;
        // Replaces the whole primary clip with one plain-text item under a fixed label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("App Share Text", text));
        return true;
    }

    public static String getClipboard()
    {
        // Every path that finds no text returns the empty string rather than null, so callers need
        // no null check.
        ClipboardManager clipboardManager = AppActivity.getInstance().mClipboardManager;
        if(clipboardManager == null) return "";
        ClipData data = clipboardManager.getPrimaryClip();
        if (data != null && data.getItemCount() > 0)
        {
            // Only the first item is read; getText returns null for an item holding only a URI or
            // intent, which also falls through to the empty string.
            ClipData.Item item = data.getItemAt(0);
            if(item != null)
            {
                CharSequence text = item.getText();
                if(text != null)
                    return text.toString();
            }
        }
        return "";
    }

    public static String getSysInfo()
    {
        // Builds a JSON object from the default locale and its currency, then URL-encodes it as
        // UTF-8; for example a locale of en_US gives NSLocaleIdentifier "en_US",
        // NSLocaleCountryCode "US", NSLocaleLanguageCode "en" and NSLocaleCurrencyCode "USD".
        Locale locale = Locale.getDefault();
        Currency currency = Currency.getInstance(locale);

        // A HashMap gives no key order, so the JSON field order can vary and callers should look
        // fields up by name.
        HashMap map = new HashMap();
        map.put("NSLocaleIdentifier", locale.toString());
        map.put("NSLocaleCountryCode", locale.getCountry());
        map.put("NSLocaleLanguageCode", locale.getLanguage());

        map.put("NSLocaleCurrencySymbol", currency.getSymbol());
        map.put("NSLocaleCurrencyCode", currency.getCurrencyCode());

        JSONObject json = new JSONObject(map);
        try
        {
            // URL encoding turns the JSON punctuation into percent escapes, e.g. { becomes %7B and
            // a double quote becomes %22, so the receiver must URL-decode before parsing the JSON.
            return URLEncoder.encode(json.toString(), "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when encoding throws; the caller then gets an empty string.
        return "";
    }

    public static void goHome() {
        // Starts the home screen, which moves this app to the background without finishing its
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        AppActivity.getInstance().startActivity(intent);
    }

    public static void setEditLayout(boolean adjust)
    {
        // Posts the change to the UI thread, where window attributes are changed, so it takes
        // effect after this method has returned.
        AppActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Window window = AppActivity.getInstance().getWindow();
                // ADJUST_RESIZE shrinks the window when the keyboard opens; ADJUST_NOTHING leaves
                // the layout in place and the keyboard may cover it.
                if(adjust) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                else window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        });
    }

    public static void setIsLandscape(boolean landscape)
    {
        // The sensor variants let the device rotate between both landscape or both portrait
        // directions instead of locking a single one.
        if(landscape) AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else AppActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void setBugly(String value)
    {
    }

    public static void sendBugly(String title, String content)
    {
    }

    //==============================================================================================
    //--------------------------------------图片剪裁处理接口------------------------------------------
    //bindFile = 需要剪裁的文件名
    //cutParam = 剪裁方法
    //wEnd= 需要剪切的图片的宽
    //hEnd = 需要剪切的图片的高
    public static void cropImg(final String bindFile, final int cutParam)
    {
        // Uses a default 600 by 600 target size.
        cropImg(bindFile,cutParam,600,600);
    }

    public static void cropImg(final String bindFile, final int cutParam,final int wEnd,final int hEnd)
    {
        // The lookup uses Integer.class for the three int values, and invoke autoboxes cutParam,
        // wEnd and hEnd to match, so the photo module's method must take Integer parameters.
        callSdkClassMethod(gPhotoPkg,gPhotoClass, "cropImg", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,bindFile,cutParam,wEnd,hEnd);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,Integer.class,Integer.class,Integer.class);
    }

    //==============================================================================================
    //----------------------------------------保存到相册-------------------------------------------
    //sPath=图片路径
    public static void saveImgToAlbum(final String sPath)
    {
        // Forwards the path to the photo module; no result is read back, so the caller cannot tell
        // whether the save succeeded.
        callSdkClassMethod(gPhotoPkg,gPhotoClass, "saveImgToAlbum", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,sPath);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    }

    public static String getRegID()
    {
        // One-element array so the anonymous callback can write the result; it stays empty when
        // the module is absent or the call fails.
        String[] regId = {""};
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "getRegID", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    regId[0]=(String)method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return regId[0];
    }

    public static boolean login(String platname)
    {
        boolean[] bRet = {false};
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "login", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    // If the module returns null, unboxing throws inside this try block and the
                    // result stays false.
                    bRet[0]=(Boolean)method.invoke(sdkc,platname);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
        return bRet[0];
    }

    public static int share(String platname,int shareType,int iSupport,String params)
    {
        // -1 is returned when the module is missing or the call throws; otherwise the int the
        // module returns.
        int[] iRet = {-1};
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "share", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    // The two int arguments are autoboxed to Integer to match the Integer.class
                    // parameter types given below.
                    iRet[0]=(Integer)method.invoke(sdkc,platname,shareType,iSupport,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,Integer.class,Integer.class,String.class);
        return iRet[0];
    }

    public static String getMobLinkParams(){
        // Returns "x" when the module is absent or the call fails, which differs from the
        // empty-string default used by getRegID.
        String[] mobLinkParams = {"x"};

        callSdkClassMethod(gSDKMobPkg,gSDKMobClass,"getMobLinkParams",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    mobLinkParams[0] = (String)method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        return mobLinkParams[0];
    };

    public static void cleanMobLinkParams(){

        // Clears parameters held by the mob module; this does not touch
        // SDKApplication.deepLinkParams, which cleanAPLinkParams resets.
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass,"cleanMobLinkParams",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    };

    public static void setPushTags(final String setType,final String tag){
        // Logged at error level, so the trace shows even when lower log levels are filtered out.
        Log.e(TAG,"setPushTags--");
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "setPushTags", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,setType,tag);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class);

    };

    public static boolean isInstalled(final String platname){
        Log.e(TAG,"isInstalled--");
        // Stays false when the module is absent, the call throws, or it returns null.
        final boolean[] param = {false};
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "isInstalled", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    param[0]= (Boolean)method.invoke(sdkc,platname);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
        return param[0];
    };

    public static void addClientPush(final String title,final String body,final String sound)
    {
        // Passes title, body and sound unchanged; nothing is read back from the module.
        callSdkClassMethod(gSDKMobPkg,gSDKMobClass, "addClientPush", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,title,body,sound);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class,String.class);
    }

    public static void openEchatWindow(final String params)
    {
        // Only the chat module's openEchatWindow interprets params; this wrapper passes it through
        // without checking it.
        callSdkClassMethod(gSDKEchatPkg,gSDKEchatClass, "openEchatWindow", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    };

    public static String getdistinctIdTa()
    {
        // Same "x" default as getMobLinkParams when the analytics module cannot be reached.
        String[] distinctId = {"x"};
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass,"getdistinctIdTa",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    distinctId[0] = (String)method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return distinctId[0];

    }

    public static  void loginTa(final String userId)
    {
        Log.e(TAG,"loginTa--");
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "loginTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,userId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    };

    public static void tarckTa(final  String eventName,final  String params)
    {
        // The string "tarckTa" is the exact public method name looked up, so renaming either side
        // makes the call fail with only a printed stack trace.
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "tarckTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,eventName,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class, String.class);
    };

    public static void setSuperTa(final String params)
    {
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "setSuperTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    }

    public static void startEvntTimeTa(final String eventName)
    {
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "startEvntTimeTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,eventName);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    }

    public static void setUserTa(final String setType,final String params)
    {
        // setType and params are forwarded as two strings; their meaning is left to the analytics
        // module.
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "setUserTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,setType,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class, String.class);
    }

    public static void changeStateTa(final String state)
    {
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass, "changeStateTa", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,state);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);
    }

    public static void enableAutoTrackTa()
    {
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass,"enableAutoTrackTa",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void calibrateTime(final  String timeStr)
    {
        // timeStr is passed through unparsed to the module.
        callSdkClassMethod(gSDKTaPkg,gSDKTaClass,"calibrateTime",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,timeStr);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        },String.class);

    }

    public static String getProducts(){
        // Returns "x" when the billing module is missing or throws; a null returned by the module
        // is passed through as null.
        String[] products = {"x"};
        callSdkClassMethod(gSDKGBillPkg,gSDKGBillClass,"getProducts",new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    products[0] = (String)method.invoke(sdkc);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return products[0];
    };

    public static void iapPay(final String uId,final String pId ,final String dId){
        // No result is read back from the module, so the purchase outcome is not visible to this
        // caller.
        callSdkClassMethod(gSDKGBillPkg,gSDKGBillClass, "iapPay", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,uId,pId,dId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class,String.class);

    };

    public static void iapClear(final String uId,final String dId){
        callSdkClassMethod(gSDKGBillPkg,gSDKGBillClass, "iapClear", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,uId,dId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class);

    };

    public static void iapCheck(final String uId){
        callSdkClassMethod(gSDKGBillPkg,gSDKGBillClass, "iapCheck", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,uId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class);

    };

    public static void awsUpLoad(final String filePath,final String keyName,final String contentType){
        // Returns as soon as invoke returns; any later upload progress is not reported through
        // this method.
        callSdkClassMethod(gSDKAwsPkg,gSDKAwsClass, "awsUpLoad", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,filePath,keyName,contentType);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class,String.class);

    };

    public static String getAPLinkParams(){
        // Reads a static field on SDKApplication with no SDKWrapper lookup, so it works even when
        // no module is registered; the value stays until cleanAPLinkParams resets it.
        return  SDKApplication.deepLinkParams;
    }

    public static void cleanAPLinkParams(){
        // Resets to the empty string, not null, so getAPLinkParams keeps returning a non-null
        // value after a clear.
        SDKApplication.deepLinkParams = "";
    }

    public static String getInstallParams(){
        // Read-only here; nothing in this class clears installParams.
        return  SDKApplication.installParams;
    }

    public static void tarckAf(final String eventName, final String params)
    {
        // Uses the same two-string signature as tarckTa, but targets the af module.
        callSdkClassMethod(gSDKAfPkg,gSDKAfClass, "tarckAf", new InvokeCallBack() {
            @Override
            public void execute(SDKClass sdkc, Method method) {
                try {
                    method.invoke(sdkc,eventName,params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, String.class,String.class);
    }

    public static boolean getIsSupportPortrait(){
        // Constant result; no device or activity state is consulted.
        return  true;
    }

    /**
     * Each package and class pair below feeds callSdkClassMethod: the class name alone is the
     * SDKWrapper key and package plus class name is the Class.forName target, so both must match
     * the registered module.
     */
    private static String gSDKMobPkg="com.sdk.mob";
    private static String gSDKMobClass="SDKMob";

    private static String gSDKEchatPkg="com.sdk.echat";
    private static String gSDKEchatClass="SDKEchat";

    private static String gPhotoPkg="com.sdk.photo";
    private static String gPhotoClass="SDKPhoto";

    private static String gSDKTaPkg = "com.sdk.ta";
    private static String gSDKTaClass = "SDKTa";

    private static String gSDKGBillPkg = "com.sdk.googlebill";
    private static String gSDKGBillClass = "SDKGBill";

    private static String gSDKAwsPkg = "com.sdk.aws";
    private static String gSDKAwsClass = "SDKAws";

    private static String gSDKAfPkg = "com.sdk.af";
    private static String gSDKAfClass = "SDKAf";

}
