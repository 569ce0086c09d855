/*
 * Performs blocking HTTP requests with HttpURLConnection and parses the response body as a JSON
 * object. On a non-2xx status both calls read the error stream, so a JSON error body is returned
 * just like a success, and the status code is not visible in the result. Null means a network
 * failure, an empty body or unparseable JSON. Because these calls block, they must not run on
 * Android's main thread.
 */
package tina.chat;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生侧使用的 HTTP JSON 工具。
 */
class HttpJsonUtil {
    private static final String TAG = "HttpJsonUtil";

    public HttpJsonUtil() {}

    public static JSONObject postJson(String urlString, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Allows 10 s to connect and 15 s per read. A timeout surfaces as an IOException,
            // giving a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // The writer chain is closed before the response is read, which completes the request
            // body. A null body is sent as an empty JSON object, "{}".
            try (OutputStream os = conn.getOutputStream();
                 OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                 BufferedWriter writer = new BufferedWriter(osw)) {
                String payload = body != null ? body.toString() : "{}";
                writer.write(payload);
                writer.flush();
            }

            int code = conn.getResponseCode();
            // Any status from 200 to 299 counts as success. A 404, for example, reads
            // getErrorStream, which may be null, and readAll then returns null.
            InputStream is = code >= 200 && code < 300
                ? conn.getInputStream()
                : conn.getErrorStream();
            String resp = readAll(is);
            if (resp == null || resp.isEmpty()) {
                return null;
            }
            try {
                return new JSONObject(resp);
            } catch (JSONException e) {
                Log.e(TAG, "Invalid JSON response: " + resp, e);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "postJson error: " + urlString, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static JSONObject getJson(String urlString) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            int code = conn.getResponseCode();
            InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            String resp = readAll(is);
            // Unlike postJson, an empty body falls through to the shared null return after the
            // finally block.
            if (resp != null && !resp.isEmpty()) {
                try {
                    return new JSONObject(resp);
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid JSON response: " + resp, e);
                    return null;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getJson error: " + urlString, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private static String readAll(InputStream is) throws IOException {
        // A null stream, as getErrorStream can return, yields null rather than an exception.
        if (is == null) return null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line body is joined onto one line before
            // parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }
}
