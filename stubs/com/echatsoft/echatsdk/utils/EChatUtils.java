/*
 * Stand-in for the customer-chat SDK's utilities: the metadata map as JSON text.
 */
package com.echatsoft.echatsdk.utils;

import org.json.JSONObject;

import java.util.Map;

public class EChatUtils {
    public static String create2MetaData(Map<String, Object> metaData, String appId, String encodingKey) {
        return new JSONObject(metaData).toString();
    }
}
