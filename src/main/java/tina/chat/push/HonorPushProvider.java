/*
 * Wraps the Honor push SDK behind the PushProvider interface. A flag tracks whether init
 * succeeded, and it gates token deletion and the notification-center calls. initialize checks
 * device support, initializes the SDK and, three seconds later, fetches a token through its own
 * callback, which only logs it. getToken initializes first when needed and otherwise asks the SDK
 * for a token, reporting empty tokens as errors. cleanup clears the flag and the stored callback.
 */
package tina.chat.push;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPushProvider implements PushProvider {
    private static final String TAG = "HonorPushProvider";
    private Context context;
    /**
     * Set only after the SDK init call returns without throwing; cleared again by cleanup.
     */
    private boolean isInitialized = false;
    /**
     * Most recent callback given to getToken. initialize reports unsupported devices and init
     * errors to it, and it is null until getToken is first called.
     */
    private TokenCallback currentTokenCallback;

    public HonorPushProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Type getType() {
        return Type.HONOR;
    }

    @Override
    public void initialize() {
        Log.i(TAG, "开始初始化荣耀推送服务...");
        try {
            // On unsupported devices the flag stays false, so each later getToken call repeats
            // this check.
            if (!HonorPushClient.getInstance().checkSupportHonorPush(context)) {
                Log.w(TAG, "当前系统不支持荣耀推送服务");
                if (currentTokenCallback != null) {
                    currentTokenCallback.onError("当前系统不支持荣耀推送服务");
                }
                return;
            }

            HonorPushClient.getInstance().init(context, true);
            isInitialized = true;
            Log.i(TAG, "荣耀推送服务初始化成功");

            // The no-argument Handler binds to the calling thread's Looper, so initialize needs a
            // thread that has one. Otherwise the constructor throws, and the catch reports an init
            // failure although the flag is already true.
            new Handler().postDelayed(() -> fetchTokenOnInit(), 3000L);
        } catch (Exception e) {
            com.bumptech.glide.ErrorHelpers.logError(e, new StringBuilder("荣耀推送服务初始化失败: "), TAG);
            if (currentTokenCallback != null) {
                currentTokenCallback.onError("初始化失败: " + e.getMessage());
            }
        }
    }

    private void fetchTokenOnInit() {
        Log.i(TAG, "开始自动获取Token...");
        // Passing this internal callback to getToken replaces currentTokenCallback, so an earlier
        // caller's callback stops receiving initialization errors.
        getToken(new TokenCallback() {
            @Override
            public void onSuccess(String token) {
                Log.i(TAG, "初始化时Token获取成功");
                notifyTokenReceived(token);
            }
            @Override
            public void onError(String error) {
                Log.e(TAG, "初始化时Token获取失败: " + error);
            }
        });
    }

    private void notifyTokenReceived(String token) {
        // At most the first 20 characters are logged. A 64-character token prints 20 characters
        // plus "...", while a 12-character token prints in full.
        Log.i(TAG, "Token已获取，可以上报到服务器: " + token.substring(0, Math.min(token.length(), 20)) + "...");
    }

    @Override
    public void getToken(TokenCallback callback) {
        // The callback is stored before the init check so that initialize can route its errors to
        // it.
        this.currentTokenCallback = callback;

        if (!isInitialized) {
            Log.w(TAG, "荣耀推送服务未初始化，先进行初始化");
            // When not yet initialized, the call ends after starting initialization. The caller's
            // callback receives only initialization errors, and the token fetched three seconds
            // later goes to fetchTokenOnInit's callback instead.
            initialize();
            return;
        }

        Log.i(TAG, "正在获取荣耀推送Token...");
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // TextUtils.isEmpty covers both null and empty tokens, and both are reported as
                // errors rather than successes.
                if (!TextUtils.isEmpty(token)) {
                    Log.i(TAG, "Token获取成功，长度: " + token.length());
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                    notifyTokenReceived(token);
                } else {
                    Log.w(TAG, "Token为空");
                    if (callback != null) {
                        callback.onError("Token为空");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                String error = "获取Token失败，错误码: " + errorCode + ", 错误信息: " + errorMessage;
                Log.e(TAG, error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void deleteToken(TokenCallback callback) {
        // Unlike the notification-center methods below, deleteToken reports the uninitialized
        // state through its callback.
        if (!isInitialized) {
            Log.w(TAG, "荣耀推送服务未初始化");
            if (callback != null) {
                callback.onError("服务未初始化");
            }
            return;
        }

        Log.i(TAG, "正在删除荣耀推送Token...");
        HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "Token删除成功");
                if (callback != null) {
                    callback.onSuccess("Token删除成功");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                String error = "删除Token失败，错误码: " + errorCode + ", 错误信息: " + errorMessage;
                Log.e(TAG, error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public boolean checkSupportHonorPush() {
        try {
            return HonorPushClient.getInstance().checkSupportHonorPush(context);
        } catch (Exception e) {
            com.bumptech.glide.ErrorHelpers.logError(e, new StringBuilder("检查荣耀推送支持状态失败: "), TAG);
            return false;
        }
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        // Before init succeeds these three methods only log and return, without invoking the
        // supplied callback.
        if (!isInitialized) {
            Log.w(TAG, "荣耀推送服务未初始化");
            return;
        }
        HonorPushClient.getInstance().turnOnNotificationCenter(callback);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        if (!isInitialized) {
            Log.w(TAG, "荣耀推送服务未初始化");
            return;
        }
        HonorPushClient.getInstance().turnOffNotificationCenter(callback);
    }

    public void getNotificationCenterStatus(HonorPushCallback<Boolean> callback) {
        if (!isInitialized) {
            Log.w(TAG, "荣耀推送服务未初始化");
            return;
        }
        HonorPushClient.getInstance().getNotificationCenterStatus(callback);
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "清理荣耀推送服务资源");
        // Only local state is reset and no SDK call is made, so the next getToken runs initialize
        // again.
        isInitialized = false;
        currentTokenCallback = null;
    }

    @Override
    public void setAutoInitEnabled(boolean enabled) {
        // Only logs the requested value; nothing is stored or passed to the SDK.
        Log.i(TAG, "设置自动初始化状态: " + enabled);
    }
}
