package app.imageloader.request;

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
 * MultipartSource.
 */
public class MultipartStringRequest extends Request<String> implements MultipartSource {

    public final Response.Listener<String> responseListener;
    public Map<String, File> files = new HashMap<>();
    public Map<String, String> params = new HashMap<>();

    public MultipartStringRequest(int method, String requestUrl,
                                  Response.Listener<String> responseListener,
                                  Response.ErrorListener errorListener) {
        super(method, requestUrl, errorListener);
        this.responseListener = responseListener;
    }   // MultipartStringRequest

    @Override
    public Map<String, File> getFileParams() {
        return files;
    }   // getFileParams

    @Override
    public Map<String, String> getStringParams() {
        return params;
    }   // getStringParams

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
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
        if (responseListener != null) {
            responseListener.onResponse(stringText);
        }   // if
    }   // deliverResponse

}
