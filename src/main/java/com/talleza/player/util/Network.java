/*
 * Opens HttpURLConnections with the same redirect and timeout settings and turns the answer into a
 * stream or UTF-8 text. Get and Post share open, which applies the headers, and body, which sends
 * the request by reading the status and throws for 400 or above. checkUrl uses open alone and
 * reports only the status. The read helpers close the stream they drain.
 */
package com.talleza.player.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP for the link resolvers. Failures of Get and Post are thrown unchecked, so they reach the
 * callers that call them outside a try.
 */
public class Network {

    public static InputStream Get(String url) {
        return Get(url, new HashMap<String, String>());
    }

    public static InputStream Get(String url, HashMap<String, String> headers) {
        try {
            HttpURLConnection connection = open(url, headers);
            return body(connection);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Posts the pairs form-url-encoded. Referer and cookie are sent only when not empty. Returns
     * the body as a String when asString is set, else its stream.
     */
    public static Object Post(String url, List<NameValuePair> params, String referer, String cookie, boolean asString) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (referer != null && referer.length() > 0)
            headers.put("Referer", referer);
        if (cookie != null && cookie.length() > 0)
            headers.put("Cookie", cookie);
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try {
            StringBuilder form = new StringBuilder();
            // Builds name=value pairs joined by &, with each side URL-encoded: (a, "x y") and (b,
            // "1") give a=x+y&b=1, and no pairs give an empty body.
            for (NameValuePair pair : params) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = open(url, headers);
            // setDoOutput turns the request into a POST, and the body must be written and closed
            // before body() reads the status.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = body(connection);
            // The return type is Object, so callers cast to String or InputStream to match
            // asString.
            return asString ? readInputStream(in) : in;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Drains the stream in 4096-byte chunks, closes it and decodes all the bytes as UTF-8 at once,
     * so a multi-byte character split across chunks is still read whole.
     */
    public static String readInputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        in.close();
        return out.toString("UTF-8");
    }

    public static String convertStreamToString(InputStream in) {
        try {
            return readInputStream(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * True only when the URL answers 200.
     */
    public static boolean checkUrl(String url) {
        try {
            HttpURLConnection connection = open(url, new HashMap<String, String>());
            int code = connection.getResponseCode();
            connection.disconnect();
            // Redirects are followed, so a redirect that ends at 200 counts; any other code,
            // including 201 or 204, gives false.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        return connection;
    }

    private static InputStream body(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // getResponseCode sends the request if it has not gone yet, so this is where a refused
        // connection surfaces as an IOException.
        if (code >= 400)
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        return connection.getInputStream();
    }
}
