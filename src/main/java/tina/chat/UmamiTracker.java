/*
 * Sends analytics events to an Umami server as JSON POSTs to its /api/send path. init must run
 * once with a Context before getInstance, which throws until then. Every public track method
 * funnels into sendUmamiEvent, which builds a payload of fixed site fields plus a data object.
 * That data object holds the caller's properties, app metadata and the stored anonymous id. The
 * request is enqueued asynchronously on OkHttp, and network results and JSON errors are only
 * logged, never returned.
 */
package tina.chat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UmamiTracker {
    private static final String TAG = "UmamiTracker";

    /**
     * Singleton set by init; it stays null until then, and getInstance throws while it is null.
     */
    private static UmamiTracker instance;
    /**
     * Assigned by init after construction; sendUmamiEvent reads preferences through it, so it must
     * be set before any event is sent.
     */
    private Context appContext;
    private final OkHttpClient client;
    private final String umamiServerUrl;
    private final String websiteId;
    private final String appHostname;
    private final String userAgent;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public UmamiTracker() {
        this.umamiServerUrl = ServerSetting.url("https://test.app.example");
        this.websiteId = "YOUR_UMAMI_WEBSITE_ID";
        this.appHostname = "app.example";
        this.client = new OkHttpClient();
        // With appHostname "app.example" and SDK level 34, this gives "app.example/1.0 (Android;
        // SDK 34)".
        this.userAgent = String.format("%s/1.0 (Android; SDK %d)", appHostname, Build.VERSION.SDK_INT);
    }

    public static UmamiTracker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("UmamiTracker not initialized. Call init() first.");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, are
     * ignored. The application context is stored rather than the one passed in.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new UmamiTracker();
            instance.appContext = context.getApplicationContext();
        }
    }

    private void sendUmamiEvent(String url, String title, String eventName, Map<String, Object> properties) {
        // The id is read fresh for every event, and an empty string is sent if none was stored
        // under anonymous_id.
        final String anonymousId = appContext.getApplicationContext().getSharedPreferences("tina_umami", Context.MODE_PRIVATE)
                .getString("anonymous_id", "");
        try {
            JSONObject umamiPayload = new JSONObject();
            umamiPayload.put("website", websiteId);
            umamiPayload.put("hostname", appHostname);
            umamiPayload.put("url", url);
            umamiPayload.put("title", title);
            umamiPayload.put("language", "zh-CN");
            // The screen size is a fixed 1080x2340 string and is not measured from the device.
            umamiPayload.put("screen", String.format("%dx%d", 1080, 2340));
            // For screen views eventName is null, and JSONObject.put with a null value removes the
            // key, so no name field is sent.
            umamiPayload.put("name", eventName);

            JSONObject dataPayload;
            if (properties != null) {
                // The caller's map is copied into a new JSONObject, so the metadata below does not
                // touch it; caller keys such as timestamp or phone are overwritten.
                dataPayload = new JSONObject(properties);
            } else {
                dataPayload = new JSONObject();
            }
            dataPayload.put("timestamp", System.currentTimeMillis());
            dataPayload.put("phone", GlobalInfoManager.getInstance().getPhoneNumber());
            dataPayload.put("appVersion", "1.3.185");
            dataPayload.put("webappVersion", "1.10.244");
            dataPayload.put("platform", "android");
            dataPayload.put("anonymous_id", anonymousId);
            umamiPayload.put("data", dataPayload);

            JSONObject finalPayload = new JSONObject();
            finalPayload.put("type", "event");
            finalPayload.put("payload", umamiPayload);

            RequestBody body = RequestBody.create(finalPayload.toString(), JSON);
            Request.Builder builder = new Request.Builder();
            builder.url(umamiServerUrl + "/api/send");
            builder.method("POST", body);
            builder.header("User-Agent", userAgent);
            Request request = builder.build();

            // enqueue runs the call on OkHttp's dispatcher threads, so the callbacks below run
            // there and not on the caller's thread.
            this.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Umami tracking failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // try-with-resources closes the response, and with it the body and connection,
                    // on both branches.
                    try (response) {
                        // Any 2xx counts as success; for example, 204 logs success, while 302 or
                        // 500 logs a warning followed by the body.
                        if (response.code() >= 200 && response.code() < 300) {
                            Log.d(TAG, " Umami tracking successful. Code: " + response.code());
                        } else {
                            Log.w(TAG, " Umami tracking returned non-successful code: " + response.code());
                            if (response.body() != null) {
                                Log.w(TAG, " Response body: " + response.body().string());
                            }
                        }
                    }
                }
            });

        } catch (JSONException e) {
            // Only payload-building errors land here; the event is dropped and nothing is sent.
            Log.e(TAG, "Failed to create JSON payload: " + e.getMessage());
        }
    }

    /**
     * 上报自定义事件到 Umami
     * @param url 页面URL路径
     * @param title 事件标题
     * @param eventName 事件名称
     * @param properties 事件属性
     */
    public void trackCustomEvent(String url, String title, String eventName, Map<String, Object> properties) {
        sendUmamiEvent(url, title, eventName, properties);
    }

    /**
     * 上报页面浏览事件
     * @param url 页面URL路径
     * @param title 页面标题
     */
    public void trackScreenView(String url, String title) {
        // Null name and properties make this a page view: there is no name key, and data holds
        // only the app metadata.
        sendUmamiEvent(url, title, null, null);
    }

    /**
     * 上报工具调用错误事件
     * @param toolName 工具类型
     * @param errorCode 命令ID
     * @param errorType 错误类型
     * @param errorMessage 错误消息
     * @param params 额外参数
     */
    public void trackToolCallError(String toolName, String errorCode, String errorType,
                                   String errorMessage, Map<String, Object> params) {
        // Caller params are merged last, so a key such as platform in params replaces the value
        // set here.
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("tool_type", toolName);
        eventProps.put("cmd_id", errorCode);
        eventProps.put("error_type", errorType);
        eventProps.put("error_message", errorMessage);
        eventProps.put("platform", "android");
        eventProps.put("timestamp", System.currentTimeMillis());
        eventProps.put("appVersion", "1.3.185");
        eventProps.put("webappVersion", "1.10.244");
        eventProps.put("phone", GlobalInfoManager.getInstance().getPhoneNumber());

        if (params != null) {
            eventProps.putAll(params);
        }

        // sendUmamiEvent adds timestamp, phone, versions and platform to data again, overwriting
        // these copies with fresh values.
        sendUmamiEvent("/native/tool", "工具调用错误", "tool_call_error", eventProps);
        Log.d(TAG, "工具调用错误已上报: " + toolName + " - " + errorType);
    }

    /**
     * 上报工具调用错误事件（简化版）
     * @param toolName 工具类型
     * @param errorType 错误类型
     * @param errorMessage 错误消息
     */
    public void trackToolCallError(String toolName, String errorType, String errorMessage) {
        // Sends an empty cmd_id and no extra params.
        trackToolCallError(toolName, "", errorType, errorMessage, null);
    }
}
