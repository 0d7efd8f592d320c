/*
 * Sends a GET with empty headers through AsyncHttpRequest and hands the body to the listener passed
 * with that call, so each pending response goes to its own caller's listener.
 */
package com.ixtetec.framework.http;

import android.content.Context;

import com.ixtetec.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class connectHttp {
    public static interface OnCallHttpLinkListener {
        void OnCallHttpLinkFinished(int retCode, String retValue);
    }

    /* 返回码常量 */
    public static final int SUCCESS = 1;
    public static final int FAIL = -1;
    public static final int HTTP_AREA = -256;

    public static void httpLink(Context context, String url,
                                final OnCallHttpLinkListener listener) {
        Map<String, String> headers = new HashMap<String, String>();

        MyRunnable.ObserverCallBack callback = new MyRunnable.ObserverCallBack() {

            @Override
            public void back(String value, int status) {
                LogUtil.d("HttpLink:", value);
                // Always reports SUCCESS and ignores the status passed in.
                listener.OnCallHttpLinkFinished(SUCCESS, value);
            }
        };

        AsyncHttpRequest.requestByGet(context, url, callback, HTTP_AREA, headers);
    }
}
