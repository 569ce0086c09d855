/*
 * Declares the contract each push backend implements for PushManager. It covers a type, which
 * serves as the registry key, plus startup, an auto-init switch and cleanup. Token fetch and token
 * deletion report their results through TokenCallback.
 */
package tina.chat.push;

/**
 * 推送提供商接口
 */
public interface PushProvider {
    
    /**
     * 推送提供商类型
     */
    enum Type {
        HUAWEI,     // 华为推送
        HONOR,      // 荣耀推送

        FIREBASE,   // Firebase推送
        XIAOMI,     // 小米推送
        OPPO,       // OPPO推送
        VIVO        // VIVO推送
    }
    
    /**
     * 获取推送提供商类型
     */
    Type getType();
    
    /**
     * 初始化推送服务
     */
    void initialize();
    
    /**
     * 获取推送Token
     */
    void getToken(TokenCallback callback);
    
    /**
     * 删除推送Token
     */
    void deleteToken(TokenCallback callback);
    
    /**
     * 设置自动初始化
     */
    void setAutoInitEnabled(boolean enabled);
    
    /**
     * 清理资源
     */
    void cleanup();
    
    /**
     * Token回调接口
     */
    interface TokenCallback {
        /**
         * For deleteToken, the HUAWEI implementation passes a status message here instead of a
         * token.
         */
        void onSuccess(String token);
        void onError(String error);
    }
}
