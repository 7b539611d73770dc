/*
 * Bridges push-token and message state between native Android code and React Native JavaScript.
 * Native code stores the latest token and message in static fields through setToken, setMesg or
 * the String sendEvent overload. JavaScript reads them back through the getToken and getMsg
 * callbacks, or receives them as device events. getTokenAsyn fetches a token from HMS on a
 * background thread and hands it to the JavaScript callback without storing it. The static context
 * is set only by the constructor, so sendEvent and the HMS calls need a module instance to exist
 * first.
 */
package com.peldatix.team.push;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

public class MixPushMoudle extends ReactContextBaseJavaModule {

    /**
     * Shared by the static senders and replaced by each new module instance.
     */
    private static ReactApplicationContext mRAC;
    public static final String EVENT_RECEIVE_REMOTE_NOTIFICATION = "receiveRemoteNotification";
    public static final String EVENT_RECEIVE_CLIENTID ="receiveClientId";
    public static final String EVENT_TYPE_PAYLOAD = "payload";
    public static String token;
    public static String msg;

    public MixPushMoudle(ReactApplicationContext rac) {
        super(rac);
        mRAC = rac;
    }

    public static void sendEvent(String eventName, @Nullable WritableMap params) {
        mRAC
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Also caches the token, so later getToken calls from JavaScript can return it.
     */
    public static void sendEvent(String eventName, @Nullable String token) {
        MixPushMoudle.token = token;
        mRAC
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, token);
    }

    public static void setToken(String s) {
        token = s;
    }

    /**
     * Lets this module replace another one registered under the same name.
     */
    @Override
    public boolean canOverrideExistingModule(){
        return true;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, not by the class name.
        return "MixPushModule";
    }


    @ReactMethod
    public void getToken(Callback successBack) {
        // When no token is cached, the callback is never invoked, so JavaScript gets no reply
        // rather than an empty value.
        if (!TextUtils.isEmpty(token)) {
            successBack.invoke(token);
        }

    }

    private void showToast(final String msg){
        Toast.makeText(mRAC,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 在后台线程中向HMS获取Token，获取成功后回调到back中
     */
    @ReactMethod
    public void getTokenAsyn(final Callback back){

       new Thread() {
            @Override
            public void run() {
                try {
                    // 从agconnect-services.json文件中读取appId
                    String appId = AGConnectServicesConfig.fromContext(mRAC).getString("client/app_id");
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    // This HMS call can block, which is why it runs on a separate thread; the
                    // result goes only to the callback and is not cached in the static field.
                    String token=HmsInstanceId.getInstance(mRAC).getToken(appId, tokenScope);
                    if(!TextUtils.isEmpty(token)) {
                        back.invoke(token);
                    }
                } catch (Exception e) {
                    Log.e("HQH","get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 删除Token
     */
    private void deleteToken(final String appId){
        new Thread() {
            @Override
            public void run() {
                try {
                    // 从agconnect-services.json文件中读取appId
                    String appId = AGConnectServicesConfig.fromContext(mRAC).getString("client/app_id");
                    // 输入token标识"HCM"
                    String tokenScope = "HCM";
                    // Uses the same config lookup and scope as getTokenAsyn, so it targets the
                    // token that method obtains.
                    HmsInstanceId.getInstance(mRAC).deleteToken(appId, tokenScope);
                } catch (ApiException e) {
                }
            }
        }.start();
    }

    public static void setMesg(String msg) {
        MixPushMoudle.msg = msg;
    }

    @ReactMethod
    public void getMsg(Callback m) {
        // As in getToken, an unset or empty message produces no callback.
        if (!TextUtils.isEmpty(msg)) {
            m.invoke(msg);
        }
    }
}
