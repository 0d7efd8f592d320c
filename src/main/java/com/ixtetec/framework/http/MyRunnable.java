/*
 * One request of AsyncHttpRequest, run on ThreadPoolUtil's pool through the shared
 * AsyncHttpRequest.mHttpClient: a POST sends the params as a form, a GET adds them to the URL's
 * query. The body, or "" when the request fails, goes to the ObserverCallBack on the main thread
 * together with the request code.
 */
package com.ixtetec.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One request per instance; if any Exception is thrown, the callback still runs, with "".
 */
public class MyRunnable implements Runnable {

    /**
     * value is the body, or "" on failure; status carries the requestCode from the constructor,
     * not the HTTP status.
     */
    public interface ObserverCallBack {
        void back(String value, int status);
    }

    private final int requestMode;
    private final Map<String, String> params;
    private final ObserverCallBack observerCallBack;
    private final String url;
    private final int requestCode;

    public MyRunnable(int requestMode, Map<String, String> params, Context context, ObserverCallBack observerCallBack, String url, int requestCode) {
        this.requestMode = requestMode;
        this.params = params;
        this.observerCallBack = observerCallBack;
        this.url = url;
        this.requestCode = requestCode;
    }

    /**
     * Creates the shared client on first use; the static lock keeps two runnables from both
     * creating one, and the pooling manager lets several threads use it at once. Timeouts come
     * from AsyncHttpRequest.
     */
    private static synchronized DefaultHttpClient getHttpClient() {
        if (AsyncHttpRequest.mHttpClient == null) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, AsyncHttpRequest.REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, AsyncHttpRequest.SO_TIMEOUT);
            AsyncHttpRequest.mHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
        }
        return AsyncHttpRequest.mHttpClient;
    }

    @Override
    public void run() {
        // Starts empty so any failure below leaves "" for the callback.
        String value = "";
        try {
            HttpUriRequest request;
            // Every mode other than POST is sent as a GET.
            if (requestMode == AsyncHttpRequest.POST) {
                List<NameValuePair> pairs = new ArrayList<>();
                // A null map sends an empty form.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
                HttpPost post = new HttpPost(url);
                // Form fields are encoded as UTF-8.
                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                request = post;
            } else {
                URIBuilder builder = new URIBuilder(url);
                // Here params must be non-null: a null map throws inside the try and the caller
                // gets "". Pairs are added to any query the url already has.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addParameter(entry.getKey(), entry.getValue());
                }
                request = new HttpGet(builder.build());
            }
            HttpResponse response = getHttpClient().execute(request);
            // Any status is accepted, so an error page's body reaches the callback like a success.
            value = EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors alike are logged here and not rethrown.
            LogUtil.e(AsyncHttpRequest.tag, "request failed: " + url, e);
        }
        // A final copy for the anonymous Runnable.
        final String result = value;
        // A main-looper Handler moves the delivery onto the main thread, so the callback may touch
        // views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observerCallBack.back(result, requestCode);
            }
        });
    }
}
