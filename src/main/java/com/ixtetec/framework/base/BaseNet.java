/*
 * Base of the server call classes (NetDevice, NetDeviceState). Keeps the origin URL, the app key
 * pair and the session token, and posts each call through VolleyHttp to origin + base path +
 * method path. Parameters travel as form fields; a nested map or list goes as its JSON text. The
 * reply {code, msg, bizContent} reaches the NetCallBack on the main thread together with the
 * caller's extras, unchanged. A request that fails on the way comes back with code -1.
 */
package com.ixtetec.framework.base;

import android.support.annotation.NonNull;

import com.ixtetec.framework.http.VolleyHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BaseNet {

    public interface NetCallBack {
        void back(@NonNull BodyOut body, Map<String, Object> extras);
    }

    /**
     * code 0 is success. bizContent is the JSON text of the answer, "{}" when there is none.
     */
    public static class BodyOut {
        public int code = -1;
        public String msg = "";
        public String bizContent = "{}";
    }

    private static String mOriginUrl = "";
    private static String mAppKey = "";
    private static String mAppSecret = "";
    private static String mToken = "";
    /**
     * Last good reply per URL and parameters, for the calls that pass isCache; it answers them
     * when the request fails.
     */
    private static final Map<String, String> mCache = new HashMap<>();

    public static void init(String key, String javaKey, String originUrl, String token) {
        mAppKey = key;
        mAppSecret = javaKey;
        setOriginUrl(originUrl);
        if (token != null) {
            mToken = token;
        }
    }

    public static void setOriginUrl(String originUrl) {
        mOriginUrl = originUrl;
    }

    public static String getAppKey() {
        return mAppKey;
    }

    public static String getAppSecret() {
        return mAppSecret;
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String token) {
        mToken = token;
    }

    /**
     * tag is not read (every caller passes null).
     */
    public static void send(String basePath, String methodPath, Map<String, Object> params,
                            final NetCallBack callBack, final Map<String, Object> extras,
                            Object tag, final boolean isCache) {
        final String url = mOriginUrl + basePath + methodPath;
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Map) {
                    value = new JSONObject((Map<?, ?>) value);
                } else if (value instanceof Collection) {
                    value = new JSONArray((Collection<?>) value);
                }
                if (value != null) {
                    form.put(entry.getKey(), value.toString());
                }
            }
        }
        final String cacheKey = url + "?" + new JSONObject(form);

        VolleyHttp.requestByPost(new VolleyHttp.StringCallBack() {
            @Override
            public void back(String bodyStr) {
                BodyOut body = parse(bodyStr);
                if (isCache && body.code == 0) {
                    mCache.put(cacheKey, bodyStr);
                } else if (isCache && body.code == -1 && mCache.containsKey(cacheKey)) {
                    body = parse(mCache.get(cacheKey));
                }
                if (callBack != null) {
                    callBack.back(body, extras);
                }
            }
        }, url, form);
    }

    /**
     * Same as send: both reach origin + basePath + methodPath.
     */
    public static void sendTdApi(String basePath, String methodPath, Map<String, Object> params,
                                 NetCallBack callBack, Map<String, Object> extras,
                                 Object tag, boolean isCache) {
        send(basePath, methodPath, params, callBack, extras, tag, isCache);
    }

    /**
     * An empty or unreadable reply (VolleyHttp gives "" on any failure) is code -1.
     */
    private static BodyOut parse(String bodyStr) {
        BodyOut body = new BodyOut();
        try {
            JSONObject json = new JSONObject(bodyStr);
            body.code = json.optInt("code", -1);
            body.msg = json.optString("msg", "");
            body.bizContent = json.optString("bizContent", "{}");
            if (body.bizContent.isEmpty()) {
                body.bizContent = "{}";
            }
        } catch (JSONException e) {
            body.msg = "network error";
        }
        return body;
    }
}
