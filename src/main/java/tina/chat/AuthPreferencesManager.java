/*
 * Reads and writes login, invitation and app-flag values in the SharedPreferences file named by
 * PREFS_NAME, which the comment above says the web layer's Capacitor Preferences also uses. One
 * lazily created instance per process holds an application context and the preferences handle.
 * Boolean flags are stored as the strings "true" or "false" and parsed back, so a missing key
 * reads as false. Writes go through apply(), so later reads in the same process see them at once
 * while the disk write happens in the background. isUserLoggedIn, hasValidToken and isFirstTimeUse
 * build on the same stored keys as the single getters.
 */
package tina.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 应用偏好管理器
 * 与前端 Capacitor Preferences 共享SharedPreferences
 * 这样前端存储的数据，原生层就可以直接读取了
 */
public class AuthPreferencesManager {

    private static final String TAG = "AuthPreferencesManager";

    // Capacitor Preferences 使用的存储名称和键名
    private static final String PREFS_NAME = "CapacitorStorage";

    // 登录相关键名
    private static final String KEY_USER_TOKEN = "casdoor_token";
    private static final String KEY_USER_REGISTERED = "casdoor_registered";
    private static final String KEY_USER_ID = "casdoor_user_id";
    private static final String KEY_USER_INFO = "casdoor_user";

    // 邀请码相关键名
    private static final String KEY_INVITATION_CODE = "invitation_code";
    private static final String KEY_INVITATION_VERIFIED = "invitation_verified";

    // 其他应用偏好
    private static final String KEY_FIRST_IN_CONVERSATION = "first_in_conversation";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";

    /**
     * Created once by getInstance and guarded by its synchronized lock.
     */
    private static AuthPreferencesManager instance;

    private final SharedPreferences sharedPreferences;
    private Context context;

    private AuthPreferencesManager(Context context) {
        // 保存ApplicationContext引用
        this.context = context.getApplicationContext();
        this.sharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored once the
     * instance exists.
     */
    public static synchronized AuthPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthPreferencesManager(context);
        }
        return instance;
    }

    /**
     * 获取用户token
     */
    public String getUserToken() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(KEY_USER_TOKEN, null);
        }
        return null;
    }

    /**
     * 获取用户注册状态
     */
    public boolean getUserRegistered() {
        if (sharedPreferences != null) {
            String registered = sharedPreferences.getString(KEY_USER_REGISTERED, null);
            // Flags are strings; Boolean.parseBoolean matches "true" ignoring case, so "TRUE"
            // gives true and "yes" or "1" gives false.
            return registered != null && Boolean.parseBoolean(registered);
        }
        return false;
    }

    /**
     * 获取用户ID
     */
    public String getUserId() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(KEY_USER_ID, null);
        }
        return null;
    }

    /**
     * 获取用户信息（字符串格式）
     */
    public String getUserInfo() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(KEY_USER_INFO, null);
        }
        return null;
    }

    /**
     * 获取邀请码
     */
    public String getInvitationCode() {
        if (sharedPreferences != null) {
            return sharedPreferences.getString(KEY_INVITATION_CODE, null);
        }
        return null;
    }

    /**
     * 获取邀请码验证状态
     */
    public boolean isInvitationVerified() {
        if (sharedPreferences != null) {
            String verified = sharedPreferences.getString(KEY_INVITATION_VERIFIED, null);
            return verified != null && Boolean.parseBoolean(verified);
        }
        return false;
    }

    /**
     * 检查用户是否已登录（有token且有用户ID）
     */
    public boolean isUserLoggedIn() {
        if (sharedPreferences != null) {
            String token = sharedPreferences.getString(KEY_USER_TOKEN, null);
            String userId = sharedPreferences.getString(KEY_USER_ID, null);
            // Both values must have non-blank content; a token of " " counts as absent after trim.
            return token != null && !token.trim().isEmpty() &&
                    userId != null && !userId.trim().isEmpty();
        }
        return false;
    }

    /**
     * 检查token是否有效
     */
    public boolean hasValidToken() {
        // Unlike isUserLoggedIn, this checks only the token and ignores whether a user ID is
        // stored.
        String token = getUserToken();
        return token != null && !token.trim().isEmpty();
    }

    /**
     * 获取自定义字段（通用方法）
     */
    public String getCustomField(String key) {
        if (sharedPreferences != null && key != null) {
            String value = sharedPreferences.getString(key, null);
            // Logs only the value's length, not its content.
            Log.d(TAG, "getCustomField: key=" + key + ", value=" + (value != null ? "length=" + value.length() : "null"));
            return value;
        }
        return null;
    }

    /**
     * 获取首次对话标记
     */
    public boolean getFirstInConversation() {
        if (sharedPreferences != null) {
            String value = sharedPreferences.getString(KEY_FIRST_IN_CONVERSATION, null);
            return value != null && Boolean.parseBoolean(value);
        }
        return false;
    }

    /**
     * 获取匿名用户ID
     */
    public String getAnonymousId() {
        if (sharedPreferences != null) {
            // A missing key yields an empty string here, while the other string getters return
            // null.
            return sharedPreferences.getString(KEY_ANONYMOUS_ID, "");
        }
        return null;
    }

    /**
     * 检查是否为首次使用（没有邀请码或邀请码未验证）
     */
    public boolean isFirstTimeUse() {
        String invitationCode = getInvitationCode();
        boolean isVerified = isInvitationVerified();

        Log.d(TAG, "isFirstTimeUse: invitationCode=" + (invitationCode != null ? "set" : "null") + ", verified=" + isVerified);

        // True when no code is stored or the verified flag is not "true"; for example, code "ABC"
        // with verified "false" gives true.
        return invitationCode == null || !isVerified;
    }

    // ========== 写入方法 ==========

    /**
     * 设置用户token
     */
    public void setUserToken(String token) {
        if (sharedPreferences == null) {
            return;
        }
        // The value is readable by getUserToken right after this call, even before apply()
        // finishes writing to disk.
        sharedPreferences.edit()
                .putString(KEY_USER_TOKEN, token)
                .apply();
    }

    /**
     * 设置用户注册状态
     */
    public void setUserRegistered(boolean registered) {
        if (sharedPreferences == null) {
            return;
        }
        // Stored as "true" or "false" so the string-based getter and the web layer read the same
        // format.
        sharedPreferences.edit()
                .putString(KEY_USER_REGISTERED, String.valueOf(registered))
                .apply();
    }

    /**
     * 设置邀请码
     */
    public void setInvitationCode(String code) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(KEY_INVITATION_CODE, code)
                .apply();
    }

    /**
     * 设置邀请码验证状态
     */
    public void setInvitationVerified(boolean verified) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(KEY_INVITATION_VERIFIED, String.valueOf(verified))
                .apply();
    }

    /**
     * 设置首次对话标记
     */
    public void setFirstInConversation(boolean firstInConversation) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(KEY_FIRST_IN_CONVERSATION, String.valueOf(firstInConversation))
                .apply();
    }

    /**
     * 设置匿名用户ID
     */
    public void setAnonymousId(String anonymousId) {
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit()
                .putString(KEY_ANONYMOUS_ID, anonymousId)
                .apply();
    }
}
