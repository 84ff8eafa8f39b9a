/*
 * Builds the header map that each request carries, and reads login data out of another SDK.
 * getInstance lazily creates one shared instance. getRequestHeader reads the auth token and device
 * id from RPPreferenceManager, adds a fixed version tag and a fresh request id, logs a masked copy
 * and returns the map. getTokenData loads a device class by name through reflection, calls its
 * private data-map getter and parses the result's text as JSON into a TokenData.
 */
package com.easemob.redpacketsdk.utils;

import com.easemob.redpacketsdk.bean.TokenData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestUtil {
    private static RequestUtil requestUtil = null;
    private RequestUtil(){

    }

    public static RequestUtil getInstance(){
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if(requestUtil == null){
            synchronized (RequestUtil.class){
                if(requestUtil == null){
                    requestUtil = new RequestUtil();
                }
            }
        }
        return requestUtil;
    }

    public HashMap<String,String> getRequestHeader(){
        HashMap<String,String> params = new HashMap<>();
        params.put("x-auth-token",getRPToken());
        params.put("device-id",getDeviceId());
        params.put("version","android_rp_3.3.1");
        // Gives 1000 to 9999, so always four digits. For example, clock 1234567890123 with random
        // 4821 makes request-id "12345678901234821".
        int random = (int) (Math.random() * 9000 + 1000);
        params.put("request-id",String.valueOf(System.currentTimeMillis()) + random);
        // the auth token is masked before logging
        HashMap<String,String> logParams = new HashMap<>(params);
        logParams.put("x-auth-token","***");
        LogUtil.log("header_info",logParams.toString());
        return params;
    }

    public String getRequestId(){
        // Builds a whole new header map, so each call produces a new clock reading and random
        // number and logs the header again.
        return getRequestHeader().get("request-id");
    }

    /**
     * when RedPacket and YTX together ,use this method to get tokenData
     * from the data map of com.yuntongxun.ecsdk.ECDevice, read by reflection
     */
    public TokenData getTokenData(){
        LogUtil.log("RedPacket","Get TokenData From YTX Start!");
        TokenData tokenData = new TokenData();
        // Any reflection failure, a null result or bad JSON lands in the catch, and the TokenData
        // is still returned with only the fields set before the failure.
        try {
            Class ecDeviceClass = Class.forName("com.yuntongxun.ecsdk.ECDevice");
            Constructor constructor = ecDeviceClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object ecClass = constructor.newInstance();
            Method method = ecDeviceClass.getDeclaredMethod("getDataMap");
            method.setAccessible(true);
            Object object = method.invoke(ecClass);
            String tokenJson = object.toString();
            LogUtil.log("RedPacket","TokenData String length : " + tokenJson.length());
            JSONObject jsonObject = new JSONObject(tokenJson);
            // optString returns "" for a missing key, so absent fields become empty strings
            // instead of throwing.
            tokenData.timestamp = jsonObject.optString("timestamp");
            tokenData.imToken = jsonObject.optString("imToken");
            tokenData.userName = jsonObject.optString("userName");
            tokenData.appId = jsonObject.optString("appId");
            tokenData.authMethod = "AUTH_METHOD_YTX";
            LogUtil.log("RedPacket","TokenData Params :" + tokenData.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("RedPacket","Get TokenData From YTX Exception :"+e.getMessage());
        }
        return tokenData;
    }

    private String getDeviceId(){
       return RPPreferenceManager.getInstance().getDeviceId();
    }

    private String getRPToken(){
        return RPPreferenceManager.getInstance().getRPToken();
    }

}
