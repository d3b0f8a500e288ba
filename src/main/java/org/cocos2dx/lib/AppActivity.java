/*
 * Hosts the Cocos2d-x game and passes its lifecycle, result, permission and configuration
 * callbacks on to SDKWrapper, while exposing a static handle so SDK modules can reach the
 * activity. Only the task-root instance registers itself in gInstance, builds the Handler, looks
 * up the clipboard service and initialises SDKWrapper. Results go from Java to Lua through
 * callLuaScript, which turns a map into URL-encoded JSON and delivers it on the GL thread.
 * getMetaData and checkPermission give modules access to manifest settings and to runtime
 * permission prompts.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.qp.R;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    public static String TAG = "AppActivity";
    /**
     * Shared handle read by getInstance. It is null before the task-root onCreate and after its
     * onDestroy, so static callers such as sendMessage need an active activity.
     */
    private static AppActivity gInstance = null;
        
    public Handler mHandler = null;
        
    public ClipboardManager mClipboardManager = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // A launch that lands as a non-root activity stops here and leaves gInstance, the handler
        // and the SDK modules as the first instance set them.
        if (!isTaskRoot()) {
            return;
        }
        
        // Must be set before the clipboard lookup below and SDKWrapper.init, since the lookup goes
        // through getInstance() and SDKTa.init reads meta-data through it too.
        gInstance = this;
        
        initHandler();

        mClipboardManager = (ClipboardManager) AppActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);

        SDKWrapper.getInstance().init(this);
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
    	// buffer.
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }
        
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }
    
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // A second instance that is not the task root set nothing up in onCreate, so it leaves
        // the first activity's instance and SDK modules alone.
        if (gInstance != this) {
            return;
        }
        
        gInstance = null;
        
        SDKWrapper.getInstance().onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only successful results reach SDK modules; cancelled or failed ones stop here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    public void onBackPressed() {
        // From here through onRequestPermissionsResult, SDKWrapper sees each event before the
        // superclass does, whereas the earlier lifecycle methods call super first.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
    	SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);

        // After the wrapper and the superclass handle the change, Lua is told with ret 0 under the
        // orientation tag.
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("ret", 0);
  		callLuaScript(ConstantUtils.SDK_RESULT_ORIENTATION, dataMap);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	SDKWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    public void callLuaScript(int requestCode, Map<String, Object> dataMap)
    {
    	try {
    	    // Writes tag into the caller's own map. For {ret:0} and tag 12290 the JSON is
    	    // {"ret":0,"tag":12290}, in whatever key order the map gives.
    	    dataMap.put("tag", requestCode);
    	    final String jsonResult = new JSONObject(dataMap).toString();
    	    // URL-encoding in UTF-8 turns the JSON into one ASCII-safe string for the Lua bridge.
    	    // If the JSON or the encoding step fails, the error is only printed and Lua is not
    	    // called.
    	    final String content = URLEncoder.encode(jsonResult, "utf-8");
	        
		    // The Lua global function runs on the GL thread, not the calling thread; content is
		    // final so the Runnable can capture it.
		    Cocos2dxHelper.runOnGLThread(new Runnable(){
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GSDK_NOTIFY_CALL_FUNCTION", content);
				}
			}); 
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public void initHandler() {
        // Created with no Looper argument, so it binds to the thread that runs initHandler, which
        // is the main thread when onCreate calls it. Every message is handed to
        // SDKWrapper.handleMessage.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SDKWrapper.getInstance().handleMessage(msg);
            }
        };
    }
    
    public static AppActivity getInstance() {
        return AppActivity.gInstance;
    }

    public static boolean sendMessage(Message msg) {
        // Requires the task-root activity to exist and initHandler to have run. Returns the
        // Handler's result, which is false if the message could not be queued.
        return AppActivity.getInstance().mHandler.sendMessage(msg);
    }

    public String getMetaData(String key,boolean needDecode) {
        String metaDataStr = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle or the lookup throws, the exception is caught and
            // the empty default is kept.
            metaDataStr = appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Not Find MetaData");
        }
        Log.e(TAG,"MetaData--" + metaDataStr);
        // A missing value, an empty one, or one that contains the key name itself counts as unset
        // and gives an empty string.
        if(metaDataStr==null || metaDataStr==""||metaDataStr.contains(key)){
            return "";
        }

        if(needDecode) {
            try {
                byte[] decodeStr = Base64.decode(metaDataStr, Base64.DEFAULT);
                String akey = new String(decodeStr);
                // Drops the first four characters of the decoded text, so a value that decodes to
                // abcd1234 returns 1234. If decoding or the substring fails, the undecoded value
                // is returned.
                metaDataStr = akey.substring(4,akey.length());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return metaDataStr;
    }


    public void checkPermission(String per, AcpListener listener, int rationalMessage) {
        // The single-permission form wraps the name in a one-element array.
        String[] permissions = {per};
        checkPermission(permissions,listener,rationalMessage);
    }

    public void checkPermission(String[] permissions, AcpListener listener, int rationalMessage) {
        // Texts are read through getInstance() rather than this, so the registered activity must
        // exist. Only the rationale text changes per call; the denial text and both buttons are
        // fixed resources.
        String rationalTxt = AppActivity.getInstance().getResources().getString(rationalMessage);
        String deniedMessage = AppActivity.getInstance().getResources().getString(R.string.permission_denied);
        String rationalBtn = AppActivity.getInstance().getResources().getString(R.string.permission_btn_ok);
        String deniedClose = AppActivity.getInstance().getResources().getString(R.string.permission_btn_cancel);

        AcpOptions.Builder builder = new AcpOptions.Builder()
                .setPermissions(permissions);
        builder.setRationalMessage(rationalTxt);
        builder.setRationalBtn(rationalBtn);
        builder.setDeniedMessage(deniedMessage);
        builder.setDeniedCloseBtn(deniedClose);
        AcpOptions option = builder.build();
        Acp.getInstance(this).request(option,listener);
    }

}
