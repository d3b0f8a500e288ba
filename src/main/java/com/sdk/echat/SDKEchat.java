/*
 * Opens the EChat chat screen from a JSON string passed in by the game. openEchatWindow copies
 * myData, lan, echatTag and an optional numeric routeEntranceId into a ChatParamConfig. It copies
 * the metaData object into a map, wraps it with EChatUtils.create2MetaData, then starts the chat
 * activity with getContext().
 */
package com.sdk.echat;

import android.content.Context;
import android.util.Log;

import com.echatsoft.echatsdk.core.EChatSDK;
import com.echatsoft.echatsdk.model.ChatParamConfig;
import com.echatsoft.echatsdk.utils.EChatUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.service.SDKClass;
import org.json.JSONObject;

public class SDKEchat extends SDKClass {
    private static String TAG = "SDKEchat";

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void openEchatWindow(String params){
        try{
            Log.e(TAG,"SDKEchat-Params--"+params);
            JSONObject parObj = new JSONObject(params);
            ChatParamConfig chatParamConfig = new ChatParamConfig();
            chatParamConfig.setMyData(parObj.getString("myData"));
            chatParamConfig.setLan(parObj.getString("lan"));
            // An empty routeEntranceId keeps the config default; a non-numeric one throws
            // NumberFormatException, so the window never opens.
            if(parObj.getString("routeEntranceId").length() > 0){
                chatParamConfig.setRouteEntranceId(Integer.parseInt(parObj.getString("routeEntranceId")));
            }
            chatParamConfig.setEchatTag(parObj.getString("echatTag"));
            JSONObject metaObj = parObj.getJSONObject("metaData");
            Map<String,Object> dataMap = new HashMap<String,Object>();
            Iterator<String> iterator = metaObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                dataMap.put(key,metaObj.get(key));
            }
            chatParamConfig.setMetaData(EChatUtils.create2MetaData(dataMap, "YOUR_ECHAT_APP_ID", "YOUR_ECHAT_ENCODING_KEY"));
            EChatSDK.openEChatActivity(getContext(), chatParamConfig);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
