/*
 * Keeps one process-wide cooldown for the Baidu site. markAsFailed records the current time.
 * isInCooldown then reports true until five minutes have passed, and the first call after that
 * clears the mark. reset clears it at once. Every read and write of the shared timestamp happens
 * under one lock, so an expiring check and a new failure cannot interleave. The two URL helpers
 * are stateless substring tests.
 */
package tina.chat.toolscall;

import android.util.Log;

public class BaiduFailureTracker {
    private static final String TAG = "BaiduFailureTracker";
    
    // 百度失效时间戳（null表示可用）
    private static volatile Long failureTime = null;
    
    // 冷却时间：5分钟（单位：毫秒）
    private static final long COOLDOWN_MS = 5 * 60 * 1000;
    
    private static final Object LOCK = new Object();
    
    /**
     * 检查百度是否处于冷却期
     * @return true: 当前不可用（冷却期内）, false: 可正常使用
     */
    public static boolean isInCooldown() {
        synchronized (LOCK) {
            if (failureTime != null) {
                long elapsed = System.currentTimeMillis() - failureTime;
                // The limit is inclusive. With a failure at 0 ms, a check at 300000 ms returns
                // false and clears the mark, while one at 299999 ms still returns true.
                if (elapsed >= COOLDOWN_MS) {
                    // 冷却期已过，恢复正常
                    Log.i(TAG, "✅ 百度冷却期已过，恢复正常使用");
                    failureTime = null;
                    return false;
                }
                // 冷却期内，百度不可用
                Log.w(TAG, "⏰ 百度冷却剩余: " + ((COOLDOWN_MS - elapsed) / 60000) + " 分钟");
                return true;
            }
            return false;
        }
    }
    
    /**
     * 标记百度为失效状态，开始5分钟冷却期
     */
    public static void markAsFailed() {
        synchronized (LOCK) {
            failureTime = System.currentTimeMillis();
            Log.w(TAG, "🚫 百度已标记为失效，开始5分钟冷却期");
        }
    }
    
    /**
     * 重置冷却状态
     */
    public static void reset() {
        synchronized (LOCK) {
            failureTime = null;
            Log.i(TAG, "🔄 百度状态已重置");
        }
    }
    
    /**
     * 判断URL是否是百度页面
     */
    public static boolean isBaiduUrl(String url) {
        if (url == null) return false;
        // This is a plain substring match, so a URL that contains either text anywhere, including
        // in its query string, counts as a Baidu URL.
        return url.contains("baidu.com") || url.contains("baidu.cn");
    }
    
    /**
     * 判断URL是否是验证码页面
     */
    public static boolean isCaptchaUrl(String url) {
        if (url == null) return false;
        return url.contains("wappass.baidu.com");
    }
    
    /**
     * 获取剩余冷却时间（秒）
     */
    public static long getRemainingSeconds() {
        synchronized (LOCK) {
            if (failureTime != null) {
                long elapsed = System.currentTimeMillis() - failureTime;
                // Integer division truncates, so 90500 ms left gives 90. Math.max holds the value
                // at zero once the time has run out, although this method never clears the mark
                // itself.
                long remaining = (COOLDOWN_MS - elapsed) / 1000;
                return Math.max(0, remaining);
            }
            return 0;
        }
    }
}
