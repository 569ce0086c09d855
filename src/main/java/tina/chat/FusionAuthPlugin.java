/*
 * Bridges the web layer to native one-click login: JS calls reach the @PluginMethod handlers,
 * which read SDK readiness from FusionAuthManager, SIM and network state from system services, and
 * shared login state from the GlobalInfoManager singleton and AuthPreferencesManager storage.
 * load() runs first. It publishes this instance through a static field and seeds the in-memory
 * registration flag from storage, so later readers see the persisted value. Native code can push a
 * loginSuccess event back to JS through the published instance. Most handlers log failures and
 * still resolve with fallback values; only performAuth and setRegistered reject.
 */
package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * FusionAuth one-click login Capacitor plugin.
 * Handles JS <-> Native communication for FusionAuth SDK.
 */
@CapacitorPlugin(name = "FusionAuthPlugin")
public class FusionAuthPlugin extends Plugin {

    private static final String TAG = "FusionAuthPlugin";
    /**
     * Set in load(), so getInstance() returns null until the plugin has loaded; native callers
     * must check for null before calling notifyLoginSuccess.
     */
    private static FusionAuthPlugin instance;

    public static FusionAuthPlugin getInstance() {
        return instance;
    }

    @Override
    public void load() {
        super.load();
        // Published before the preference read, so getInstance() works even if that read throws.
        instance = this;
        // A failure reading storage is swallowed and plugin loading continues. The in-memory flag
        // then keeps its prior value, which is false on a fresh singleton.
        try {
            boolean persistedRegistered = AuthPreferencesManager.getInstance(getContext()).getUserRegistered();
            GlobalInfoManager.getInstance().setRegistered(persistedRegistered);
        } catch (Throwable ignored) {
        }
        Log.d(TAG, "FusionAuthPlugin loaded");
    }

    /**
     * Check if one-click login is available (SDK ready and SIM ready or active cellular network).
     */
    @PluginMethod
    public void canOneClickLogin(PluginCall call) {
        // Each probe starts false, so a failure at any step reports that capability as missing
        // instead of aborting the call.
        boolean available = false;
        boolean simReady = false;
        boolean hasCellular = false;
        try {
            available = FusionAuthManager.getInstance(getContext()).isAvailable();
            TelephonyManager telephonyManager =
                (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // compare to constant for SIM ready
                try {
                    // Only SIM_STATE_READY counts. Absent, locked or unknown states give false,
                    // and a thrown platform error is treated the same way.
                    simReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                } catch (Throwable ignored) {
                    simReady = false;
                }
            }
            ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    // Only the current default network is inspected. A cellular network that
                    // exists alongside an active Wi-Fi connection does not set hasCellular.
                    Network activeNetwork = cm.getActiveNetwork();
                    if (activeNetwork != null) {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                        hasCellular = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "canOneClickLogin error", e);
        }

        // One-click is available when SDK is ready and SIM is ready or the active network is cellular.
        available = available && (simReady || hasCellular);
        // The reported available flag is SDK-ready AND (SIM ready OR cellular). For example, SDK
        // ready, SIM absent and on Wi-Fi gives available=false, simReady=false, hasCellular=false.
        // The two raw flags are returned too, so JS can tell which condition failed.
        JSObject ret = new JSObject();
        ret.put("available", available);
        ret.put("simReady", simReady);
        ret.put("hasCellular", hasCellular);
        call.resolve(ret);
    }

    /**
     * Trigger FusionAuth login flow from JS.
     * Starts the FusionAuth SDK flow and resolves once it is initiated.
     */
    @PluginMethod
    public void performAuth(PluginCall call) {
        try {
            Activity activity = getActivity();
            // Resolves as soon as initFusionAuthSDK returns without throwing. The login outcome is
            // not part of this promise's result.
            MainActivity.initFusionAuthSDK(activity);
            JSObject result = new JSObject();
            result.put("success", true);
            result.put("message", "started");
            call.resolve(result);
        } catch (Exception e) {
            Log.e(TAG, "performAuth error", e);
            // Any exception from the init call reaches JS with this fixed message; the cause
            // appears only in the log.
            call.reject("FusionAuthManager not available");
        }
    }

    /**
     * 供 JS 查询本机可获取的手机号（从缓存读取）。
     * 若缓存为空，则回退读取 GlobalInfoManager.userInfo。
     */
    @PluginMethod
    public void getPhoneNumber(PluginCall call) {
        String phone = null;
        try {
            phone = GlobalInfoManager.getInstance().getPhoneNumber();
            // An empty cached number is treated like null. It falls back to the stored user info
            // string, used unchanged. If both are unset, JS receives an empty string.
            if (phone == null || phone.isEmpty()) {
                String userInfo = GlobalInfoManager.getInstance().getUserInfo();
                phone = userInfo;
            }
        } catch (Exception e) {
            Log.e(TAG, "getPhoneNumber error", e);
        }
        JSObject result = new JSObject();
        result.put("phoneNumber", phone != null ? phone : "");
        call.resolve(result);
    }

    /**
     * JS 侧通过该方法向原生设置注册状态，原生内部保存在 GlobalInfoManager 并持久化。
     */
    @PluginMethod
    public void setRegistered(PluginCall call) {
        try {
            Boolean registeredValue = call.getBoolean("registered");
            // A missing or null registered argument counts as false, so calling without it clears
            // the registration flag.
            boolean registered = registeredValue != null && registeredValue;
            // Memory is updated before storage. If the storage write throws, the in-memory flag
            // has already changed even though the call is rejected.
            GlobalInfoManager.getInstance().setRegistered(registered);
            AuthPreferencesManager.getInstance(getContext()).setUserRegistered(registered);
            JSObject result = new JSObject();
            result.put("success", true);
            call.resolve(result);
        } catch (Exception e) {
            Log.e(TAG, "setRegistered error", e);
            call.reject("setRegistered failed: " + e.getMessage(), e);
        }
    }

    /**
     * Check if FusionAuth SDK is ready.
     */
    @PluginMethod
    public void isAvailable(PluginCall call) {
        boolean available = false;
        try {
            // Reports SDK readiness alone, without the SIM and network checks that
            // canOneClickLogin adds.
            available = FusionAuthManager.getInstance(getContext()).isAvailable();
        } catch (Exception e) {
            Log.e(TAG, "isAvailable error", e);
        }
        JSObject result = new JSObject();
        result.put("available", available);
        call.resolve(result);
    }

    /**
     * 通过 Capacitor 事件通知前端登录成功。
     */
    public void notifyLoginSuccess() {
        Log.d(TAG, "notifyLoginSuccess: 触发登录成功事件");
        // Listeners registered for loginSuccess receive no data object.
        notifyListeners("loginSuccess", null);
    }

    /**
     * Returns the Casdoor token and registration flag, preferring memory and falling back to
     * persisted storage. Both values are written back into GlobalInfoManager, so later calls are
     * answered from memory.
     */
    @PluginMethod
    public void getCasdoorToken(PluginCall call) {
        // 优先从内存读取，如果内存中没有，则从持久化存储读取
        String token = GlobalInfoManager.getInstance().getCasdoorToken();
        Log.d(TAG, "getCasdoorToken: memory token length=" + (token != null ? token.length() : 0));
        
        // An empty in-memory token is treated as missing and triggers the persisted lookup.
        if (token == null || token.isEmpty()) {
            // 如果内存中没有，尝试从持久化存储读取
            try {
                String persistedToken = AuthPreferencesManager.getInstance(getContext()).getUserToken();
                Log.d(TAG, "getCasdoorToken: persisted token length=" + (persistedToken != null ? persistedToken.length() : 0));
                
                // Only a non-empty persisted token replaces the value. An empty one leaves token
                // as it was (null or empty) and leaves memory untouched.
                if (persistedToken != null && !persistedToken.isEmpty()) {
                    token = persistedToken;
                    // 同步到内存
                    GlobalInfoManager.getInstance().setCasdoorToken(persistedToken);
                    Log.d(TAG, "getCasdoorToken: restored token from persistence");
                }
            } catch (Throwable e) {
                Log.e(TAG, "getCasdoorToken: failed to read persisted token", e);
            }
        }
        
        // 同时检查注册状态，确保一致性
        boolean registeredFromGlobal = GlobalInfoManager.getInstance().isRegistered();
        boolean registered = registeredFromGlobal;
        
        // 检查持久化存储中的注册状态
        try {
            // The stored casdoor_registered field overrides the memory flag. Boolean.parseBoolean
            // gives true only for "true", ignoring case, so any other stored text means false even
            // when a token exists.
            String persistedRegistered = AuthPreferencesManager.getInstance(getContext()).getCustomField("casdoor_registered");
            // Precedence: a stored field wins; with no field, a non-empty token forces true; with
            // neither, the memory flag stands. For example, memory false, no field and a token
            // present gives registered=true.
            if (persistedRegistered != null) {
                registered = Boolean.parseBoolean(persistedRegistered);
            } else if (token != null && !token.isEmpty()) {
                // 如果有token但没有注册状态标记，假设已注册
                registered = true;
            }
            // 同步注册状态到内存
            GlobalInfoManager.getInstance().setRegistered(registered);
        } catch (Throwable ignored) {
        }
        
        Log.d(TAG, "getCasdoorToken: returning token length=" + (token != null ? token.length() : 0) + ", registered=" + registered);
        
        JSObject result = new JSObject();
        // A null token becomes an empty string, so JS always receives a string field.
        result.put("token", token != null ? token : "");
        result.put("registered", registered);
        call.resolve(result);
    }
}
