/*
 * Blocking GET that returns the response body as one string.
 */
package com.ixtetec.framework.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest {

    public static final int REQUEST_TIMEOUT = 10 * 1000;
    public static final int SO_TIMEOUT = 10 * 1000;

    public DefaultHttpClient mHttpClient = null;

    public String doRequest(String url) throws IOException {
        HttpURLConnection conn  = (HttpURLConnection) ((new URL(url).openConnection()));
        // Only the connect timeout is set, to 5 seconds.
        conn.setConnectTimeout(5000);
        conn.connect();
        BufferedReader br = null;
        String line = null;
        StringBuffer sb = new StringBuffer();
        try {
            // Only status 200 is read; any other status returns null. readLine drops line breaks, so
            // lines are joined with no separator.
            if (conn.getResponseCode() == 200) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } else {
                return null;
            }
        } finally {
            if (br != null) {
                br.close();
            }
            conn.disconnect();
        }

    }

}
