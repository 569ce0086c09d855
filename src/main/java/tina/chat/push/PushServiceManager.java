/*
 * Sets up one process-wide push service. On first initialization it registers each provider the
 * factory reports as available with PushManager, installs a token listener, initializes the
 * manager and asks for a token three seconds later. A received token is dropped if it matches the
 * last one handled. Otherwise a Casdoor token is taken from GlobalInfoManager or the web view, and
 * the push token is POSTed as JSON with it as a bearer token. A missing Casdoor token, a failed
 * request or a reply without success true schedules a new pass two minutes later.
 */
package tina.chat.push;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import tina.chat.GlobalInfoManager;
import tina.chat.NativeErrorReporter;
import tina.chat.ServerSetting;
import tina.chat.WebViewJSInjector;

/**
 * 推送服务管理器
 * 负责统一初始化和管理推送服务
 */
public class PushServiceManager {

    private static final String TAG = "PushServiceManager";
    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still produce
     * a single manager.
     */
    private static PushServiceManager instance;

    /**
     * The singleton outlives any single screen, so only the application context is kept, never the
     * caller's own context.
     */
    private Context context;
    private PushManager pushManager;
    /**
     * Becomes true only after every setup step finishes, so a failed initialization leaves it
     * false and the next call runs the whole sequence again.
     */
    private boolean isInitialized = false;

    // Casdoor轮询相关常量
    private static final int CASDOOR_TOKEN_RETRY_INTERVAL_MS = 120000; // 2分钟
    private static final int MAX_CASDOOR_TOKEN_RETRY = 10;

    // 服务器上报相关
    private static final String TOKEN_UPLOAD_URL = ServerSetting.url("https://push-test.example/gateway/push/v1/devices/register");
    /**
     * One client is shared by every upload attempt, including the ones retried from delayed
     * callbacks.
     */
    private OkHttpClient httpClient = new OkHttpClient();

        /**
     * 获取单例实例
     */
    public static synchronized PushServiceManager getInstance(Context context) {
        // Only the first caller's context is used; the contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new PushServiceManager(context);
        }
        return instance;
    }

    private PushServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * 初始化推送服务
     */
    public void initializePushService() {
        if (isInitialized) {
            Log.i(TAG, "推送服务已经初始化，跳过重复初始化");
            return;
        }
        
        Log.i(TAG, "开始初始化推送服务...");
        
        // Any exception is logged and reported, and isInitialized stays false; providers
        // registered before the failure remain registered with the manager.
        try {
            // 1. 获取推送管理器实例
            pushManager = PushManager.getInstance(context);
            
            // 2. 注册所有可用的推送提供商
            registerAllProviders();
            
            // 3. 设置默认的Token监听器
            setupDefaultTokenListener();
            
            // 4. 初始化推送服务
            pushManager.initialize();
            
            // 5. 延迟获取Token
            scheduleTokenRetrieval();
            
            isInitialized = true;
            Log.i(TAG, "推送服务初始化完成");
            
        } catch (Exception e) {
            Log.e(TAG, "推送服务初始化失败: " + e.getMessage());
            NativeErrorReporter.getInstance().reportError("Push", "initialize", "推送服务初始化失败", e);
            e.printStackTrace();
        }
    }
    
    
    /**
     * 注册所有可用的推送提供商
     */
    private void registerAllProviders() {
        Log.i(TAG, "注册推送提供商...");
        
        PushProviderFactory factory = new PushProviderFactory();
        // If the factory returns an empty list, nothing is registered, but pushManager.initialize
        // still runs.
        java.util.List<PushProvider> availableProviders = factory.getAvailableProviders(context);
        
        for (PushProvider provider : availableProviders) {
            pushManager.registerProvider(provider);
            Log.i(TAG, provider.getType() + " " + "提供商注册成功");
        }
    }
    
    /**
     * 设置默认的Token监听器
     */
    private void setupDefaultTokenListener() {
        // Routes successful tokens into the dedup-and-upload path and errors into a delayed
        // getToken retry.
        pushManager.setTokenListener(new PushManager.PushTokenListener() {
            @Override
            public void onTokenReceived(String token, PushProvider.Type providerType) {
                Log.i(TAG, "=== 推送Token接收成功 ===");
                Log.i(TAG, "提供商: " + providerType);
                Log.i(TAG, "Token长度: " + token.length());
                // The min and max bounds keep substring in range for short tokens; a 12-character
                // token is printed whole in both of these lines.
                Log.i(TAG, "Token前20位: " + token.substring(0, Math.min(token.length(), 20)));
                Log.i(TAG, "Token后20位: " + token.substring(Math.max(0, token.length() - 20)));
                Log.i(TAG, "=== Token处理开始 ===");
                // 发送Token到服务器（去重和轮询Casdoor）
                sendTokenToServer(token, providerType);
            }
            
            @Override
            public void onTokenError(String error, PushProvider.Type providerType) {
                Log.e(TAG, "推送Token获取失败 - 提供商: " + providerType + ", 错误: " + error);
                // 处理Token错误
                handleTokenError(error, providerType);
            }
        });
    }
    
    /**
     * Set before any upload succeeds, so a repeat delivery of the same token is ignored even while
     * its first upload is still being retried; cleanup does not reset it.
     */
    private String lastReportedToken = null;

    // 上报Token到服务器：重复Token忽略，否则轮询Casdoor后上报
    private synchronized void sendTokenToServer(final String token, final PushProvider.Type providerType) {
        // A null token never counts as a duplicate, because equals is only called on a non-null
        // token.
        if (token != null && token.equals(lastReportedToken)) {
            Log.i(TAG, "sendTokenToServer: token已上报过，忽略重复上报");
            return;
        }
        lastReportedToken = token;
        Log.i(TAG, "sendTokenToServer called, token=" + token + ", providerType=" + providerType + ", stack=" + Log.getStackTraceString(new Throwable()));
        pollCasdoorTokenAndUpload(token, providerType);
    }
    
    /**
     * 获取Casdoor Token轮询上报push token
     */
    private void pollCasdoorTokenAndUpload(final String token, final PushProvider.Type providerType) {
        Log.i(TAG, "[pollCasdoorTokenAndUpload] 进入轮询");

        // The in-memory token is preferred; the web view is queried asynchronously only when it is
        // null or empty.
        String casdoorToken = GlobalInfoManager.getInstance().getCasdoorToken();
        if (casdoorToken != null && !casdoorToken.isEmpty()) {
            Log.i(TAG, "[pollCasdoorTokenAndUpload] 通过内存获取到casdoor token, 尝试上报push token");
            uploadTokenWithRetry(token, providerType, casdoorToken);
        } else {
            WebViewJSInjector.getCasdoorToken((casdoorTokenResult, success) -> {
                Log.i(TAG, "[pollCasdoorTokenAndUpload:onResult] success=" + success + ", hasCasdoorToken=" + (casdoorTokenResult != null));
                // The JS result is rejected when it is the text "null" or has two characters or
                // fewer, so an empty quoted string "" fails. A result such as "abc" with quotes
                // (length 5) passes and is trimmed to abc.
                boolean validToken = success && casdoorTokenResult != null && !"null".equals(casdoorTokenResult) && casdoorTokenResult.length() > 2;
                if (validToken && casdoorTokenResult.startsWith("\"") && casdoorTokenResult.endsWith("\"")) {
                    casdoorTokenResult = casdoorTokenResult.substring(1, casdoorTokenResult.length() - 1);
                }
                if (validToken) {
                    Log.i(TAG, "[pollCasdoorTokenAndUpload] 获取到有效casdoor token, 尝试上报push token");
                    uploadTokenWithRetry(token, providerType, casdoorTokenResult);
                } else {
                    Log.i(TAG, "[pollCasdoorTokenAndUpload] 未获取到casdoor token, 继续轮询");
                    // Each miss schedules a full new pass, which checks memory again before
                    // querying the web view.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        pollCasdoorTokenAndUpload(token, providerType);
                    }, CASDOOR_TOKEN_RETRY_INTERVAL_MS);
                }
            });
        }
    }

    // 上报 push token，失败后自动重试
    private void uploadTokenWithRetry(final String token, final PushProvider.Type providerType, String casdoorToken) {
        // 清理 token，去除反斜杠和前后引号
        if (casdoorToken != null) {
            // Removes escape backslashes first, then any number of leading and trailing quotes, so
            // \"abc\" becomes "abc" and then abc; tokens read from memory get the same cleanup.
            casdoorToken = casdoorToken.replace("\\", "");
            casdoorToken = casdoorToken.replaceAll("^\"+|\"+$", "");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The platform is the provider enum name in lower case, or "unknown" when no type was
            // passed.
            jsonObject.put("platform", providerType != null ? providerType.name().toLowerCase() : "unknown");
            jsonObject.put("token", token);
            String jsonString = jsonObject.toString();

            RequestBody body = RequestBody.create(jsonString, MediaType.get("application/json"));
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(TOKEN_UPLOAD_URL);
            reqBuilder.addHeader("Content-Type", "application/json");
            // With a null or empty Casdoor token the request is still sent, just without an
            // Authorization header.
            if (casdoorToken != null && !casdoorToken.isEmpty()) {
                reqBuilder.addHeader("Authorization", "Bearer " + casdoorToken);
            }
            reqBuilder.method("POST", body);
            Request request = reqBuilder.build();
            // enqueue runs the call on OkHttp's own threads, so each retry is posted through a
            // main-looper Handler instead of running inline.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    Log.e(TAG, "Token上报失败: " + e.getMessage() + ", 继续轮询");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        pollCasdoorTokenAndUpload(token, providerType);
                    }, CASDOOR_TOKEN_RETRY_INTERVAL_MS);
                }

                @Override
                public void onResponse(Call call, Response response) throws java.io.IOException {
                    // string() reads the whole body and closes it; this is the only read of the
                    // response.
                    String responseBody = response.body().string();
                    Log.i(TAG, "Token上报响应: " + response.code() + ", body: " + responseBody);
                    boolean success = false;
                    try {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // Success depends only on the JSON field success, not on the HTTP status.
                        // For example, a 200 reply whose body is not JSON fails to parse, leaves
                        // success false and leads to another pass.
                        success = jsonResponse.optBoolean("success", false);
                    } catch (Exception e) {
                        Log.e(TAG, "解析服务器响应失败: " + e.getMessage());
                    }
                    if (success) {
                        Log.i(TAG, "Token上报成功，结束轮询");
                    } else {
                        Log.w(TAG, "Token上报未成功，继续轮询");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            pollCasdoorTokenAndUpload(token, providerType);
                        }, CASDOOR_TOKEN_RETRY_INTERVAL_MS);
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised while building the JSON body or the request use the same two-minute
            // retry path as network failures.
            Log.e(TAG, "Token上报异常: " + e.getMessage() + ", 继续轮询");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                pollCasdoorTokenAndUpload(token, providerType);
            }, CASDOOR_TOKEN_RETRY_INTERVAL_MS);
        }
    }

    /**
     * 处理Token错误
     */
    private void handleTokenError(String error, PushProvider.Type providerType) {
        Log.w(TAG, "处理Token错误: " + error + ", 提供商: " + providerType);
        
        // 延迟重试Token获取
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "尝试重新获取Token...");
                if (pushManager != null) {
                    pushManager.getToken();
                }
            }
        }, 10000); // 10秒后重试
    }
    
    /**
     * 安排Token获取（延迟获取）
     */
    private void scheduleTokenRetrieval() {
        // 这里延迟3秒后获取Token
        new Handler().postDelayed(() -> {
            // Runs on the looper of the thread that called initializePushService, because the
            // Handler was created without an explicit looper, so that thread must have one.
            Log.i(TAG, "开始获取推送Token...");
            // If cleanup ran during the three-second wait, pushManager is null and no token is
            // requested.
            if (pushManager != null) {
                pushManager.getToken();
            }
        }, 3000); // 延迟3秒
    }
    
    /**
     * 获取当前推送提供商类型
     */
    public PushProvider.Type getCurrentProviderType() {
        // Returns null both before initialization and after cleanup.
        if (pushManager != null) {
            return pushManager.getCurrentProviderType();
        }
        return null;
    }

    /**
     * 启用/禁用自动初始化
     * @param enabled true: 启用自动初始化, false: 禁用自动初始化
     */
    public void setAutoInitEnabled(boolean enabled) {
        // Without a manager the setting is not stored; the call only logs a warning.
        if (pushManager != null) {
            pushManager.setAutoInitEnabled(enabled);
        } else {
            Log.w(TAG, "推送服务未初始化，无法设置自动初始化状态");
        }
    }
    
    /**
     * 手动刷新推送Token
     */
    public void refreshToken() {
        // The refreshed token arrives through the listener and is uploaded only if it differs from
        // lastReportedToken.
        if (pushManager != null) {
            Log.i(TAG, "手动刷新Token...");
            pushManager.getToken();
        } else {
            Log.w(TAG, "推送服务未初始化，无法刷新Token");
        }
    }
    
    /**
     * 删除推送Token
     */
    public void deleteToken() {
        // This does nothing when no manager exists.
        if (pushManager != null) {
            Log.i(TAG, "删除Token...");
            pushManager.deleteToken();
        } else {
            Log.w(TAG, "推送服务未初始化，无法删除Token");
        }
    }
    
    /**
     * 检查推送服务是否已初始化
     */
    public boolean isInitialized() {
        return isInitialized;
    }
    
    /**
     * 清理推送服务资源
     */
    public void cleanup() {
        Log.i(TAG, "清理推送服务资源...");
        
        // Delayed getToken posts check pushManager and skip once it is null, but pending Casdoor
        // polling and upload retries run independently of it.
        if (pushManager != null) {
            pushManager.cleanup();
            pushManager = null;
        }
        
        // Resetting the flag lets initializePushService build a new manager, while
        // lastReportedToken is kept, so the same token after re-initialization is not uploaded
        // again.
        isInitialized = false;
        Log.i(TAG, "推送服务资源清理完成");
    }
}
