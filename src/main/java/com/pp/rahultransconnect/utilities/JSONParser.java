/*
 * Sends HTTP GET and form-encoded POST requests and hands back the reply body as a string. Each
 * public method opens a new HttpURLConnection with the same connect and read timeouts and passes
 * it to readBody. readBody picks the normal or error stream by status code and reads it all as
 * UTF-8. An IOException at any step is logged and becomes null, and the connection is disconnected
 * on every path.
 */
package com.pp.rahultransconnect.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends GET and form POST requests and returns the reply body as text. Both return null when the
 * server can't be reached, which the screens show as "No response from server". Call them off the
 * main thread.
 */
public class JSONParser {

    /**
     * Milliseconds, used for both the connect and the read timeout, so a stalled server fails each
     * phase after about 15 seconds.
     */
    static final int TIMEOUT = 15000;

    public JSONParser() {
    }

    public String doGetRequest(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // readBody calls getResponseCode, which is what sends the request; a 4xx or 5xx reply
            // still returns its body text rather than null.
            return readBody(conn);
        } catch (IOException e) {
            Log.e("JSONParser", "GET " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String doPostRequest(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            // Form body: key=value pairs joined by "&", each part URL-encoded as UTF-8.
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's own iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty one, so {name: null} becomes "name=" and
                // URLEncoder never receives null.
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(value, "UTF-8"));
            }
            // The body is built before connecting so its exact byte length is known for
            // fixed-length streaming.
            byte[] bytes = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The request then carries a Content-Length of bytes.length and is sent unbuffered, so
            // exactly that many bytes must be written.
            conn.setFixedLengthStreamingMode(bytes.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                // Closing the output stream finishes the request body before the reply is read.
                out.close();
            }
            return readBody(conn);
        } catch (IOException e) {
            Log.e("JSONParser", "POST " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole reply, the error stream too when the server answers with an error code.
     */
    String readBody(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // A 404, for example, returns the server's error body; getErrorStream gives null when
        // there is no body, and then so does this method.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int n;
            // Reads in 4096-char chunks until read returns -1 at end of stream.
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
