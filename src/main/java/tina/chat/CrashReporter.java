/*
 * Installs one instance as the process-wide uncaught exception handler. On a crash it posts the
 * stack trace and device details as JSON to the feedback endpoint. It then passes the crash to
 * whichever handler was the default when install ran. reportCrash holds the crashing thread on a
 * latch until the OkHttp callback reports success or failure, and only then does the previous
 * handler run.
 */
package tina.chat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 全局崩溃捕获和上报器
 * 
 * 捕获未被处理的异常，
 * 通过 HTTP POST 上报到服务器。
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String feedbackUrl = ServerSetting.url("https://service.example/api/v1/feedback/submit");

    /**
     * Captured in the constructor, so it is the handler that was default at install time. Chaining
     * to it keeps the normal crash behavior.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final OkHttpClient client;

    private static CrashReporter instance;

    private CrashReporter() {
        this.client = new OkHttpClient();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 安装全局崩溃捕获器（单例，重复调用无额外影响）
     */
    public static synchronized void install() {
        // The null check under the class lock makes repeat calls no-ops, so the previous handler
        // is captured once and the chain never includes itself.
        if (instance == null) {
            instance = new CrashReporter();
            Thread.setDefaultUncaughtExceptionHandler(instance);
            Log.i(TAG, "CrashReporter installed as default UncaughtExceptionHandler");
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // The finally block hands the crash to the previous handler even when reporting throws.
        try {
            reportCrash(thread, exception);
        } catch (Throwable t) {
            // 崩溃上报本身不能再出崩溃
            Log.e(TAG, "Failed to report crash", t);
        } finally {
            // 把崩溃交给默认 handler
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, exception);
            }
        }
    }

    private void reportCrash(Thread thread, Throwable exception) {
        if (exception == null) {
            return;
        }
        try {
            String stacktrace = Log.getStackTraceString(exception);

            // 设备信息 + stacktrace 合并到一条上报中
            JSONObject device = new JSONObject();
            device.put("platform", "android");
            device.put("thread", thread != null ? thread.getName() : "unknown");
            // -1 marks a missing thread, matching "unknown" for the name.
            device.put("threadId", thread != null ? thread.getId() : -1);
            device.put("appVersion", "1.3.185");
            device.put("buildType", "release");
            device.put("sdkInt", Build.VERSION.SDK_INT);
            device.put("deviceModel", Build.MODEL);
            device.put("manufacturer", Build.MANUFACTURER);

            JSONObject body = new JSONObject();
            body.put("content", stacktrace);
            body.put("type", "android_native_crash");
            body.put("metadata", device);

            RequestBody requestBody = RequestBody.create(body.toString(), JSON);
            Request.Builder reqBuilder = new Request.Builder()
                    .url(feedbackUrl)
                    .method("POST", requestBody)
                    .header("Content-Type", "application/json");
            // The bearer header is added only when a non-empty token exists; the report is sent
            // either way.
            String token = GlobalInfoManager.getInstance().getCasdoorToken();
            if (token != null && !token.isEmpty()) {
                reqBuilder.header("Authorization", "Bearer " + token);
            }
            Request req = reqBuilder.build();

            // 异步发送上报请求，等它结束再交给默认 handler（默认 handler 会结束进程）
            CountDownLatch sent = new CountDownLatch(1);
            // The callback runs on an OkHttp thread. Both outcomes count the latch down, so the
            // await below is released whether the post succeeds or fails. The response is closed
            // to free its connection.
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "Crash report failed: " + e.getMessage());
                    sent.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.i(TAG, "Crash report response: " + response.code());
                    response.close();
                    sent.countDown();
                }
            });
            // The await has no timeout, so the crashing thread waits as long as the request takes.
            // An interrupt is caught below like any other error.
            sent.await();
        } catch (Exception e) {
            Log.e(TAG, "Error while building crash report", e);
        }
    }
}
