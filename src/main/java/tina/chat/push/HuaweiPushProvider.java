/*
 * Wraps the HMS instance-ID and messaging APIs behind the PushProvider contract for the HUAWEI
 * type. initialize turns on automatic init, then schedules a token fetch three seconds later. That
 * fetch uses the same getToken path as outside callers. Each token lookup or deletion starts a new
 * thread and reports through a TokenCallback, so callbacks run off the calling thread. Startup
 * results are forwarded to the listener held by the PushManager singleton, which is why the
 * provider keeps only the application context.
 */
package tina.chat.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import tina.chat.MainActivity;

/**
 * 华为推送提供商实现
 */
public class HuaweiPushProvider implements PushProvider {

    /**
     * APP_ID and TOKEN_SCOPE are always passed together, as the same pair, to the HMS getToken and
     * deleteToken calls; APP_ID is also written to the log before each fetch.
     */
    private static final String APP_ID = "YOUR_HUAWEI_APP_ID";
    private static final String TAG = "HuaweiPushProvider";
    private static final String TOKEN_SCOPE = "HCM";
    
    private Context context;
    /**
     * Holds the callback of the latest getToken call until cleanup clears it.
     */
    private PushProvider.TokenCallback currentTokenCallback;
    
    public HuaweiPushProvider(Context context) {
        // Storing the application context rather than the caller's context keeps this provider
        // from holding an activity; the same context is later handed to PushManager.getInstance.
        this.context = context.getApplicationContext();
    }
    
    @Override
    public Type getType() {
        return Type.HUAWEI;
    }
    
    @Override
    public void initialize() {
        // initialize returns as soon as the fetch is scheduled. A failed fetch is reported through
        // notifyTokenError rather than thrown, so it does not reach PushManager's catch block or
        // trigger its fallback provider.
        Log.i(TAG, "开始初始化华为推送服务...");
        // 设置自动获取Token
        setAutoInitEnabled(true);
        // 延迟一点时间后尝试获取Token
        new Handler().postDelayed(() -> initializeToken(), 3000);
    }
    
    /**
     * 初始化时获取Token
     */
    private void initializeToken() {
        Log.i(TAG, "开始自动获取Token...");
        // Routes the startup fetch result to the PushManager listener tagged HUAWEI; since
        // fetchToken runs on a worker thread, the listener is called from that thread too.
        getToken(new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                Log.i(TAG, "初始化时Token获取成功");
                // 通知Token已获取
                notifyTokenReceived(token);
            }

            // Startup failures are logged and passed to the token listener.
            @Override
            public void onError(String error) {
                Log.e(TAG, "初始化时Token获取失败: " + error);
                notifyTokenError(error);
            }
        });
    }
    
    @Override
    public void getToken(PushProvider.TokenCallback callback) {
        // Each call starts its own thread, so two quick calls run two lookups in parallel, each
        // answering the callback it was given.
        this.currentTokenCallback = callback;
        // 使用子线程获取Token，避免阻塞UI线程
        new Thread(() -> fetchToken(context, callback)).start();
    }
    
    /**
     * 在子线程中获取Token
     */
    private static void fetchToken(Context context, PushProvider.TokenCallback callback) {
        try {
            Log.i(TAG, "正在获取Token，APP_ID: " + APP_ID + ", TOKEN_SCOPE: " + TOKEN_SCOPE);
            
            // The token lookup takes the activity from MainActivity.getMainActivity(), or else the
            // stored application context, so it works without an activity.
            MainActivity mainActivity = MainActivity.getMainActivity();
            Context tokenContext = mainActivity != null ? mainActivity : context;
            if (tokenContext != null) {
                // Returns a token or throws ApiException; a null or empty result is turned into
                // onError below, so onSuccess only ever receives a non-empty string.
                String token = HmsInstanceId.getInstance(tokenContext).getToken(APP_ID, TOKEN_SCOPE);
                if (!TextUtils.isEmpty(token)) {
                    Log.i(TAG, "Token获取成功，长度: " + token.length());
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                } else {
                    Log.w(TAG, "Token为空");
                    if (callback != null) {
                        callback.onError("Token为空");
                    }
                }
            } else {
                String errorText = "MainActivity.getMainActivity() 返回null，无法获取Token";
                Log.e(TAG, errorText);
                if (callback != null) {
                    callback.onError(errorText);
                }
            }
        } catch (ApiException e) {
            // The HMS status code reaches listeners only inside this text, in the form "get token
            // failed, error code: N, message: ...".
            String errorMsg = "get token failed, error code: " + e.getStatusCode() + ", message: " + e.getMessage();
            Log.e(TAG, errorMsg);
            if (callback != null) {
                callback.onError(errorMsg);
            }
        } catch (Exception e) {
            // If callback.onSuccess itself throws, this catch then calls the same callback's
            // onError, so one callback can receive both calls.
            String errorMsg = "get token failed with unexpected error: " + e.getMessage();
            Log.e(TAG, errorMsg);
            if (callback != null) {
                callback.onError(errorMsg);
            }
        }
    }
    
    @Override
    public void deleteToken(PushProvider.TokenCallback callback) {
        // callback may be null, in which case the outcome of the deletion is only logged.
        new Thread(() -> deleteTokenInternal(callback)).start();
    }
    /**
     * 在子线程中删除Token
     */
    private void deleteTokenInternal(PushProvider.TokenCallback callback) {
        try {
            // Uses the stored application context, not the activity preferred by fetchToken; on
            // success onSuccess receives a fixed status message in place of a token.
            HmsInstanceId.getInstance(context).deleteToken(APP_ID, TOKEN_SCOPE);
            Log.i(TAG, "token deleted successfully");
            if (callback != null) {
                callback.onSuccess("Token删除成功");
            }
        } catch (ApiException e) {
            String errorMsg = "delete token failed: " + e.getMessage();
            Log.e(TAG, errorMsg);
            if (callback != null) {
                callback.onError(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = "delete token failed with unexpected error: " + e.getMessage();
            Log.e(TAG, errorMsg);
            if (callback != null) {
                callback.onError(errorMsg);
            }
        }
    }
    
    @Override
    public void setAutoInitEnabled(boolean enabled) {
        try {
            // Failures are logged and swallowed, so initialize goes on to schedule the token fetch
            // even when this call throws.
            HmsMessaging.getInstance(context).setAutoInitEnabled(enabled);
            Log.i(TAG, "华为推送自动初始化已" + (enabled ? "启用" : "禁用"));
        } catch (Exception e) {
            Log.e(TAG, "设置自动初始化失败: " + e.getMessage());
        }
    }
    
    @Override
    public void cleanup() {
        Log.i(TAG, "清理华为推送资源");
        // Only drops the remembered callback; threads already started still deliver to the
        // callback they captured.
        currentTokenCallback = null;
    }
    
    /**
     * 通知Token已获取
     */
    public void notifyTokenReceived(String token) {
        Log.i(TAG, "=== Token接收通知 ===");
        // A null token would throw here; the startup path only calls this from onSuccess, which
        // fetchToken reaches only with a non-empty token.
        Log.i(TAG, "Token长度: " + token.length());
        // The Math.min and Math.max bounds keep substring in range for short tokens: a
        // 12-character token is logged whole on both lines.
        Log.i(TAG, "Token前20位: " + token.substring(0, Math.min(token.length(), 20)));
        Log.i(TAG, "Token后20位: " + token.substring(Math.max(0, token.length() - 20)));
        Log.i(TAG, "=== Token通知完成 ===");

        // The listener is looked up at delivery time, so one set after initialize still receives
        // the token; with no listener the token is only logged.
        PushManager instance = PushManager.getInstance(context);
        if (instance.getTokenListener() != null) {
            instance.getTokenListener().onTokenReceived(token, Type.HUAWEI);
        }
    }
    
    /**
     * 通知Token错误
     */
    public void notifyTokenError(String error) {
        Log.e(TAG, "Token错误通知: " + error);
        // Same lookup as notifyTokenReceived; the error text is passed on unchanged with type
        // HUAWEI.
        PushManager instance = PushManager.getInstance(context);
        if (instance.getTokenListener() != null) {
            instance.getTokenListener().onTokenError(error, Type.HUAWEI);
        }
    }
}
