/*
 * Sends a GET with empty headers through AsyncHttpRequest and hands the body to a listener kept in
 * a static field. Each call replaces that listener, so every pending response goes to the most
 * recent caller's listener.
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
                                OnCallHttpLinkListener listener) {
        CallHttplistener = listener;
        Map<String, String> headers = new HashMap<String, String>();

        AsyncHttpRequest.requestByGet(context, url, CALLBACK_DATA, HTTP_AREA, headers);
    }

    private static final MyRunnable.ObserverCallBack CALLBACK_DATA = new MyRunnable.ObserverCallBack() {

        @Override
        public void back(String value, int status) {
            LogUtil.d("HttpLink:", value);
            // Always reports SUCCESS and ignores the status passed in.
            CallHttplistener.OnCallHttpLinkFinished(SUCCESS, value);
        }
    };

    private static OnCallHttpLinkListener CallHttplistener;
}
