/*
 * Sends native error reports to a feedback endpoint as JSON over HTTP POST. A lazily created
 * singleton holds the base URL, app version and device string that init sets. Each reportError
 * overload funnels into the five-argument one, which queues a task on a single background thread
 * that builds the body and posts it. Reports run one at a time in submission order, and failures
 * are only logged, never thrown to the caller. Reports queued before init still run, but they are
 * dropped at send time because the base URL is unset.
 */
package tina.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native 端错误上报工具类
 * 用于 Android 原生代码的错误上报
 */
public class NativeErrorReporter {
    private static final String TAG = "NativeErrorReporter";
    private static final String API_ENDPOINT = "/emotionmind/api/v1/feedback/submit";

    private static NativeErrorReporter instance;
    /**
     * One worker thread keeps network I/O off the caller's thread and serialises reports, so a
     * burst of errors is sent one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String baseUrl;
    private String appVersion;
    private String deviceInfo;

    private NativeErrorReporter() {
    }

    /**
     * synchronized ensures that concurrent first calls create a single instance.
     */
    public static synchronized NativeErrorReporter getInstance() {
        if (instance == null) {
            instance = new NativeErrorReporter();
        }
        return instance;
    }

    /**
     * 初始化错误上报器
     */
    public void init(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        try {
            // Flags 0 requests no extra package data; only versionName is read.
            android.content.pm.PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            this.appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = "unknown";
        }
        this.deviceInfo = Build.MANUFACTURER + " " + Build.MODEL +
                " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * 上报错误
     */
    public void reportError(String module, String feature, String errorType, String message, Throwable error) {
        executor.execute(() -> runReportError(this, module, feature, errorType, message, error));
    }

    /**
     * Catches everything, including JSONException from building the body, so a failed report is
     * only logged and never escapes into the executor.
     */
    static void runReportError(NativeErrorReporter reporter, String module, String feature, String errorType, String message, Throwable error) {
        try {
            JSONObject errorData = reporter.buildErrorBody(module, feature, errorType, message, error);
            reporter.sendError(errorData);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report error", e);
        }
    }

    /**
     * 构建错误报文
     */
    private JSONObject buildErrorBody(String module, String feature, String errorType, String message, Throwable error)
            throws JSONException {
        JSONObject errorData = new JSONObject();
        StringBuilder contentBuilder = new StringBuilder();
        // With module "chat", feature "send" and message "timeout", the first line reads "[chat]
        // send: timeout"; a null part appears as the text null.
        contentBuilder.append("[").append(module).append("] ")
                .append(feature).append(": ")
                .append(message);

        if (error != null) {
            contentBuilder.append("\nException: ").append(error.getMessage());
            StackTraceElement[] stackTrace = error.getStackTrace();
            // Each frame goes on its own indented line; only this throwable's frames are included,
            // not those of its causes.
            for (StackTraceElement element : stackTrace) {
                contentBuilder.append("\n    at ").append(element.toString());
            }
        }

        errorData.put("content", contentBuilder.toString());
        errorData.put("type", "android_native_business_error");

        JSONObject metadata = new JSONObject();
        metadata.put("platform", "android");
        metadata.put("module", module);
        metadata.put("feature", feature);
        metadata.put("errorType", errorType);
        metadata.put("appVersion", appVersion);
        metadata.put("deviceInfo", deviceInfo);
        metadata.put("timestamp", System.currentTimeMillis());
        String token = GlobalInfoManager.getInstance().getCasdoorToken();
        // Only a flag is recorded, never the token itself; without a token the key is absent
        // rather than false.
        if (token != null && !token.isEmpty()) {
            metadata.put("hasToken", true);
        }

        errorData.put("metadata", metadata);
        return errorData;
    }

    /**
     * 上报错误（简化版本）
     */
    public void reportError(String module, String feature, String message) {
        reportError(module, feature, "business_error", message, null);
    }

    /**
     * 上报错误（带异常）
     */
    public void reportError(String module, String feature, String message, Throwable error) {
        reportError(module, feature, "business_error", message, error);
    }

    /**
     * 发送错误到服务器
     */
    private void sendError(JSONObject errorData) {
        // Checked on the worker thread at send time, so init must run before a report is sent for
        // that report to go out.
        if (baseUrl == null) {
            Log.w(TAG, "NativeErrorReporter not initialized, skipping error report");
            return;
        }

        String errorReportUrl = baseUrl + API_ENDPOINT;

        try {
            String token = GlobalInfoManager.getInstance().getCasdoorToken();

            URL url = new URL(errorReportUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Ten-second connect and read limits bound how long one stalled report can hold up the
            // single worker thread and the reports queued behind it.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }

            try (OutputStream os = connection.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                String jsonStr = errorData.toString();
                writer.write(jsonStr);
                writer.flush();
            }

            int responseCode = connection.getResponseCode();
            // Non-2xx statuses are only logged; the report is not retried or requeued.
            if (responseCode < 200 || responseCode >= 300) {
                Log.w(TAG, "Error report failed with code: " + responseCode);
            }

            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Failed to send error report", e);
        }
    }
}
