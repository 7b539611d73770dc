package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

/**
 * Stand-in for Huawei Mobile Services' token API: issues one token per app id and scope, kept in
 * the app's SharedPreferences until deleteToken removes it.
 */
public class HmsInstanceId {
    private final SharedPreferences tokens;

    private HmsInstanceId(Context context) {
        tokens = context.getSharedPreferences("hms_tokens", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Makes a random token locally and stores it in SharedPreferences, whereas the real HMS
     * getToken obtains its token from HMS Core.
     */
    public String getToken(String appId, String scope) throws ApiException {
        String key = key(appId, scope);
        String token = tokens.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        tokens.edit().remove(key(appId, scope)).commit();
    }

    private static String key(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("no app id");
        }
        return appId + "/" + scope;
    }
}
