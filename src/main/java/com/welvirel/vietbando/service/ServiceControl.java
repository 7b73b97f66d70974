package com.welvirel.vietbando.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP calls to the web services. The tasks share one header map: they clear it, add their keys
 * and then post.
 */
public class ServiceControl {

    private static final Map<String, String> headers = new HashMap<String, String>();

    public static void clearHeader() {
        headers.clear();
    }

    public static void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static Map<String, String> getHeader() {
        return headers;
    }

    public static InputStream doPost(String url, String json) throws Exception {
        return request("POST", url, headers, "application/json", json.getBytes("UTF-8"), 0);
    }

    public static InputStream doGet(String url, String query) throws Exception {
        return request("GET", url + query, headers, null, null, 0);
    }

    public static InputStream doPostFile(String url, File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            return request("POST", url, headers, "application/octet-stream", readAll(in), 0);
        } finally {
            in.close();
        }
    }

    /**
     * Sends one request and returns the response body, also on an HTTP error status. The system
     * property vietbando.services, when set (e.g. http://127.0.0.1:8765), replaces the scheme,
     * host and port of every URL.
     */
    public static InputStream request(String method, String url, Map<String, String> heads,
                                      String contentType, byte[] body, int timeout) throws Exception {
        String services = System.getProperty("vietbando.services");
        if (services != null) url = url.replaceFirst("^https?://[^/]+", services);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : heads.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                if (contentType != null) conn.setRequestProperty("Content-Type", contentType);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            return conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        } catch (IOException e) {
            throw new Exception("Cannot connect to " + url + ": " + e, e);
        }
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        if (is == null) return "";
        try {
            return new String(readAll(is), "UTF-8");
        } finally {
            is.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
