/*
 * Sends form-encoded requests through HttpURLConnection and returns the reply body as UTF-8 text.
 * post writes the encoded params as the request body, while get appends them as a query string.
 * Both end in read, which sets the timeouts, drains the stream and disconnects. Any IOException,
 * including the one getInputStream throws for an error status, is logged and becomes null.
 */
package com.cw.sdk.util;

import com.cw.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Synchronous form requests (call off the main thread); each returns the reply's body, or null when the request fails. */
public class HttpClient {

    public static String post(String url, Map<String, String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Output must be enabled before getOutputStream, and doing so turns the request into a
            // POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(params).getBytes("UTF-8"));
            }
            return read(connection);
        } catch (IOException e) {
            Logger.error("CWSDK", "post " + url + " failed: " + e);
            return null;
        }
    }

    public static String get(String url, Map<String, String> params) {
        try {
            String query = encode(params);
            // An empty map gives an empty query, so no bare "?" is added. For example, {a=1, b="x
            // y"} gives url?a=1&b=x+y.
            return read((HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection());
        } catch (IOException e) {
            Logger.error("CWSDK", "get " + url + " failed: " + e);
            return null;
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator goes before every pair except the first.
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // The timeouts are in milliseconds: 15 s to connect and 20 s between reads.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released even when reading throws.
            connection.disconnect();
        }
    }
}
