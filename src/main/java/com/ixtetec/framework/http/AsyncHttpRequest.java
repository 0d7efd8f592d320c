/*
 * Starts HTTP requests off the calling thread by wrapping them in a MyRunnable that ThreadPoolUtil
 * runs, with results returned through its ObserverCallBack.
 */
package com.ixtetec.framework.http;

import android.content.Context;

import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.NetworkUtil;
import com.ixtetec.framework.utils.ThreadPoolUtil;

import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest {
    public static final int REQUEST_TIMEOUT = 10 * 1000;
    public static final int SO_TIMEOUT = 10 * 1000;

    static final int POST = 1;
    static final int GET = 2;
    static String tag = AsyncHttpRequest.class.getSimpleName();

    public static DefaultHttpClient mHttpClient;

    private static void doAsynRequest(int requestMode, Map<String,String> params, Context context, MyRunnable.ObserverCallBack observerCallBack, String url, int requestCode) {
        ThreadPoolUtil.execute(new MyRunnable(requestMode, params, context, observerCallBack, url, requestCode));
    }

    public static void requestByPost(Context context, MyRunnable.ObserverCallBack observerCallBack, String url, Map<String , String> params) {
        // POST requests always carry request code 0 and start without a network check.
        doAsynRequest(POST, params, context, observerCallBack, url, 0);
    }
    /**
     * 接口请求带有额外的请求码
     * @param context
     * @param url
     * @param observerCallBack
     * @param requestCode
     * @param params
     */
    public static void requestByGet(Context context , String url, MyRunnable.ObserverCallBack observerCallBack, int requestCode, Map<String , String> params) {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("");
        // A null url becomes the empty string.
        if(url != null) {
            urlBuffer.append(url);
        }
        String str = urlBuffer.toString();
        // params must not be null, since its toString is logged here.
        LogUtil.i("httpurl" , str + params.toString());
        if (!NetworkUtil.checkNetWork(context)) {
            // Without a network, the callback gets an empty string and the request code right
            // away, on the calling thread, and no request is started.
            observerCallBack.back("", requestCode);
            return;
        }
        doAsynRequest(GET, params, context, observerCallBack, str, requestCode);
    }

}
