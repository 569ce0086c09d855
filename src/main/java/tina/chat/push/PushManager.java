/*
 * Keeps one process-wide registry of push providers keyed by type, picks one from the device
 * manufacturer, and sends token results to a single listener. Callers register providers,
 * optionally set the listener, then call initialize. getToken, deleteToken and setAutoInitEnabled
 * act on the chosen provider and do nothing when none was chosen. If the chosen provider's
 * initialize throws, the other registered providers are tried one at a time. cleanup clears the
 * registry, the current provider and the listener, so providers must be registered again before
 * initialize can select one.
 */
package tina.chat.push;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送服务管理器
 * 根据设备类型自动选择合适的推送提供商
 */
public class PushManager {

    private static final String TAG = "PushManager";
    /**
     * Created lazily by the synchronized getInstance; only the context from the first call is ever
     * stored.
     */
    private static PushManager instance;

    private Context context;
    /**
     * Keyed by type, so registering a second provider of the same type replaces the first.
     */
    private Map<PushProvider.Type, PushProvider> providers;
    private PushProvider currentProvider;

    private PushTokenListener tokenListener;

    public interface PushTokenListener {
        void onTokenReceived(String token, PushProvider.Type type);
        void onTokenError(String error, PushProvider.Type type);
    }
    
    private PushManager(Context context) {
        this.context = context.getApplicationContext();
        this.providers = new HashMap<>();
    }
    
    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }
    
    /**
     * 注册推送提供商
     */
    public void registerProvider(PushProvider provider) {
        if (provider != null) {
            providers.put(provider.getType(), provider);
            Log.i(TAG, "注册推送提供商: " + provider.getType());
        }
    }
    
    /**
     * 初始化推送服务
     */
    public void initialize() {
        // Only the detected type is considered. If no provider of that type is registered, nothing
        // is initialized and currentProvider keeps its earlier value, null on first use. For
        // example, a device that resolves to FIREBASE while only HUAWEI and HONOR are registered
        // selects nothing.
        PushProvider.Type preferredType = detectPreferredProvider();
        if (preferredType != null && providers.containsKey(preferredType)) {
            currentProvider = providers.get(preferredType);
            Log.i(TAG, "选择推送提供商: " + preferredType);
            try {
                currentProvider.initialize();
                Log.i(TAG, "推送服务初始化成功");
            } catch (Exception e) {
                Log.e(TAG, "推送服务初始化失败: " + e.getMessage());
                tryFallbackProvider();
            }
        } else {
            Log.w(TAG, "未找到合适的推送提供商: " + preferredType);
        }
    }
    
    /**
     * 检测首选的推送提供商
     */
    private PushProvider.Type detectPreferredProvider() {
        // 根据设备制造商选择对应的推送服务
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        
        // 优先使用厂商推送服务
        if (manufacturer.contains("honor")) {
            // The checks run in this order and the first match wins, so a manufacturer string that
            // would match both HONOR and HUAWEI yields HONOR.
            return PushProvider.Type.HONOR;
        } else if (manufacturer.contains("huawei")) {
            return PushProvider.Type.HUAWEI;
        }  else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            return PushProvider.Type.XIAOMI;
        } else if (manufacturer.contains("oppo") || manufacturer.contains("oneplus")) {
            return PushProvider.Type.OPPO;
        } else if (manufacturer.contains("vivo")) {
            return PushProvider.Type.VIVO;
        }
        
        // 无法确定厂商时使用Firebase
        return PushProvider.Type.FIREBASE;
    }
    
    /**
     * 尝试使用备用提供商
     */
    private void tryFallbackProvider() {
        // Iterates in HashMap order, not registration order; the first other provider whose
        // initialize does not throw becomes current. If all of them throw, currentProvider stays
        // the provider that failed.
        for (PushProvider.Type type : providers.keySet()) {
            if (type != currentProvider.getType()) {
                try {
                    PushProvider fallbackProvider = providers.get(type);
                    fallbackProvider.initialize();
                    currentProvider = fallbackProvider;
                    Log.i(TAG, "切换到备用推送提供商: " + type);
                    return;
                } catch (Exception e) {
                    Log.w(TAG, "备用推送提供商初始化失败: " + type + ", " + e.getMessage());
                }
            }
        }
        
        Log.e(TAG, "所有推送提供商初始化失败");
    }
    
    /**
     * 获取当前Token
     */
    public void getToken() {
        if (currentProvider != null) {
            // The listener is told the type of whichever provider is current when the result
            // arrives, on the provider's worker thread.
            currentProvider.getToken(new PushProvider.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    // Only the first 20 characters are logged, so a 12-character token is logged
                    // whole before the ellipsis.
                    Log.i(TAG, "Token获取成功: " + token.substring(0, Math.min(token.length(), 20)) + "...");
                    // 通过监听器通知Token已获取
                    if (tokenListener != null) {
                        tokenListener.onTokenReceived(token, currentProvider.getType());
                    }
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Token获取失败: " + error);
                    // 通过监听器通知Token错误
                    if (tokenListener != null) {
                        tokenListener.onTokenError(error, currentProvider.getType());
                    }
                }
            });
        } else {
            Log.w(TAG, "当前没有可用的推送提供商");
        }
    }
    
    /**
     * 删除Token
     */
    public void deleteToken() {
        if (currentProvider != null) {
            // Deletion results are only logged and are not passed to the token listener.
            currentProvider.deleteToken(new PushProvider.TokenCallback() {
                @Override
                public void onSuccess(String message) {
                    Log.i(TAG, "Token删除成功");
                }
                @Override
                public void onError(String error) {
                    Log.e(TAG, "Token删除失败: " + error);
                }
            });
        }
    }
    
    /**
     * 设置自动初始化
     */
    public void setAutoInitEnabled(boolean enabled) {
        if (currentProvider != null) {
            currentProvider.setAutoInitEnabled(enabled);
            Log.i(TAG, "设置自动初始化: " + enabled);
        }
    }
    
    /**
     * 获取当前提供商类型
     */
    public PushProvider.Type getCurrentProviderType() {
        // Returns null before initialize selects a provider and after cleanup; HuaweiPushService
        // checks this value before relaying token events.
        return currentProvider != null ? currentProvider.getType() : null;
    }
    
    /**
     * 销毁资源
     */
    public void cleanup() {
        if (currentProvider != null) {
            currentProvider.cleanup();
        }
        for (PushProvider provider : providers.values()) {
            provider.cleanup();
        }
        // After this, initialize finds no providers until they are registered again.
        providers.clear();
        currentProvider = null;
        // The listener is dropped as well, so token events arriving afterwards are only logged.
        tokenListener = null;
    }
    
    public PushTokenListener getTokenListener() {
        return tokenListener;
    }
    
    public void setTokenListener(PushTokenListener listener) {
        this.tokenListener = listener;
    }
}
