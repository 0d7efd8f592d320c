/*
 * Collects named text fields and files for a multipart upload in two maps, which other code reads
 * through the MultiPartRequest accessors to build the body; the reply is then decoded as text and
 * handed to the listener on delivery.
 */
package com.ixtetec.framework.http.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart POST returning the body as text. The file and string maps are read through
 * MultiPartRequest.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    public final Response.Listener<String> responseListener;
    /**
     * Keyed by form field name; adding a file under an existing name replaces the earlier file.
     */
    public Map<String, File> files = new HashMap<>();
    /**
     * Same overwrite rule applies: a repeated name keeps only the last value.
     */
    public Map<String, String> params = new HashMap<>();

    public MultiPartStringRequest(int method, String requestUrl,
                                  Response.Listener<String> responseListener,
                                  Response.ErrorListener errorListener) {
        super(method, requestUrl, errorListener);
        this.responseListener = responseListener;
    }   // MultiPartStringRequest

    @Override
    public void addStringUpload(String name, String contents) {
        params.put(name, contents);
    }   // addStringUpload

    @Override
    public void addFileUpload(String param, File file) {
        files.put(param, file);
    }   // addFileUpload

    @Override
    public Map<String, File> getFileUploads() {
        return files;
    }   // getFileUploads

    @Override
    public Map<String, String> getStringUploads() {
        return params;
    }   // getStringUploads

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response's Content-Type header, or Volley's default when
            // none is named.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Reached when the named charset is unsupported, so the bytes fall back to the
            // platform default charset.
            parsed = new String(response.data);
        }   // catch
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }   // parseNetworkResponse

    @Override
    public String getBodyContentType() {
        return null;
    }

    @Override
    public void deliverResponse(String stringText) {
        // With no listener the decoded text is simply dropped.
        if (responseListener != null) {
            responseListener.onResponse(stringText);
        }   // if
    }   // deliverResponse

}
