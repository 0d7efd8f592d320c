/*
 * Defines a Volley GET request whose result is the raw response body, passed to the listener
 * unchanged. parseNetworkResponse runs under one static lock, turns a null body or an
 * OutOfMemoryError into a ParseError, and attaches cache metadata from the response headers.
 * deliverResponse hands the bytes on, and Volley calls it on its delivery thread.
 */
package com.ixtetec.framework.http.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public class FileRequest extends Request<byte[]> {

    /**
     * Static, so parsing of all FileRequests runs one at a time.
     */
    public static final Object SYNC_LOCK = new Object();
    public final Response.Listener<byte[]> listener;

    public FileRequest(String url, Response.Listener<byte[]> listener,
                        Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        // Volley sends errors to errorListener; this listener receives only successful responses.
        this.listener = listener;
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        synchronized (SYNC_LOCK) {
            try {
                byte[] data = response.data;
                if (data != null) {
                    // The cache entry comes from the response headers; the body array is passed on
                    // without copying.
                    return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // A null body becomes a ParseError, which reaches the error listener.
                    return Response.error(new ParseError(response));
                }
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                // OutOfMemoryError is caught so that running out of memory fails only this request
                // instead of the thread.
                return Response.error(new ParseError(e));
            }
        }   // synchronized (SYNC_LOCK)
    }   // parseNetworkResponse

    @Override
    public void deliverResponse(byte[] stringByteMap) {
        listener.onResponse(stringByteMap);
    }   // deliverResponse

}
