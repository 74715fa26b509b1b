/*
 * Builds a form-encoded body from params, sends it to url with the given request method and
 * timeout, and returns the whole response body decoded as UTF-8; the connection is disconnected in
 * the finally block whether the call returns or throws.
 */
package com.lantarix.malinois;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtil {

    // Sends params as the form body; returns the response body, throws on failure or an error status
    public static String httpPost(String url, String method, List<NameValuePair> params, int timeout) throws IOException {
        // Example: pairs (a, x y) and (b, 1&2) give a=x+y&b=1%262; an empty list gives an empty
        // body, which is still written.
        StringBuilder body = new StringBuilder();
        for (NameValuePair param : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // One timeout, in milliseconds, bounds both the connect and each read; 0 means no
            // limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // HttpURLConnection throws an IOException here for a status of 400 or more, so such
            // responses reach the caller as exceptions.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
