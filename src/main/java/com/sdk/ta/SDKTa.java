/*
 * Bridges game-side calls to the ThinkingData analytics SDK. init creates the shared static
 * instance from two manifest meta-data values, and every other method logs its input and forwards
 * it to that instance. Methods that take JSON parse it into a JSONObject first and catch any
 * failure, so a malformed payload is dropped after a printed stack trace. init must run before any
 * other method, since each one dereferences instance.
 */
package com.sdk.ta;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.lib.service.SDKClass;
import org.json.JSONObject;

public class SDKTa extends SDKClass{

	private static String TAG = "SDKTa";

	/**
	 * Set only by init; each forwarding method needs it to be non-null before it is called.
	 */
	public static ThinkingAnalyticsSDK instance; 

	public void init(Context context){
		super.init(context);		
		AppActivity activity = AppActivity.getInstance();
		// Both keys are read without Base64 decoding, and a missing key gives an empty string from
		// getMetaData rather than null. AppActivity.getInstance() must already be set when this
		// runs.
		instance = ThinkingAnalyticsSDK.sharedInstance(context, activity.getMetaData("TA_APP_ID", false), activity.getMetaData("TA_SERVER_URL", false));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	public String getdistinctIdTa(){
		Log.e(TAG,"getdistinctIdTa--");
		return instance.getDistinctId();
	} 
	public void loginTa(String userName){
		Log.e(TAG,"loginTa--" + userName);
		instance.login(userName);		
	} 

	public void tarckTa(String eventName,String params){
		Log.e(TAG,"tarckTa--" + eventName);
		try {
			// Only this method URL-decodes its payload before parsing; setSuperTa and setUserTa
			// expect plain JSON. For example %7B%22a%22%3A1%7D becomes {"a":1}.
			params = URLDecoder.decode(params,"utf-8");				
			JSONObject jsonObject = new JSONObject(params);
			instance.track(eventName,jsonObject);	
		} catch (Throwable e) {
			e.printStackTrace();
		}			
	}

	public void setSuperTa(String params){	
		Log.e(TAG,"setSuperTa--" + params);
		try {
			JSONObject jsonObject = new JSONObject(params);
			instance.setSuperProperties(jsonObject);	
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	} 
	public void startEvntTimeTa(String eventName){	
		Log.e(TAG,"startEvntTimeTa--" + eventName);
		instance.timeEvent(eventName);
	} 

	public void setUserTa(String type,String userData){
		Log.e(TAG,"setType--" + type);
		try {
			JSONObject jsonObject = new JSONObject(userData);
			// Any type other than once, add or append, including an unknown one, falls through to
			// user_set.
			if(type.equals("once")){
				instance.user_setOnce(jsonObject);
			}else if(type.equals("add")){
				instance.user_add(jsonObject);
			}else if(type.equals("append")){
				instance.user_append(jsonObject);
			}else{
				instance.user_set(jsonObject);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	} 
	public void changeStateTa(String state){
		Log.e(TAG,"state--" + state);
		// Any state other than unable, out or rein turns tracking back on.
		if(state.equals("unable")){
			instance.enableTracking(false);
		}else if(state.equals("out")){
			instance.optOutTracking();
	
		}else if(state.equals("rein")){
			instance.optInTracking();
		}else{
			instance.enableTracking(true);
		}
	} 
	public void enableAutoTrackTa(){
		Log.e(TAG,"enableAutoTrackTa--");
		List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeArr = new ArrayList<>();
		// Crash events are the only auto-tracked type registered here.
		eventTypeArr.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
		instance.enableAutoTrack(eventTypeArr);
	} 

	public void calibrateTime(String timeStr){
		Log.e(TAG,"timeStr--" + timeStr);
		// A non-numeric string throws NumberFormatException here, and this method does not catch
		// it.
		long time = Long.valueOf(timeStr);  
		Log.e(TAG,"time--" + time);
		ThinkingAnalyticsSDK.calibrateTime(time);
	} 

}
