package tina.chat.utils;

/**
 * 渠道工具类
 * 用于处理不同渠道打包的差异化逻辑
 */
public class ChannelUtils {
    
    /**
     * 获取当前应用渠道
     * @return 渠道标识："cn" 或 "gp"
     */
    public static String getCurrentChannel() {
        // Fixed value that every other method here derives from. With "cn", isGooglePlayChannel
        // returns false and the display name is always the domestic one.
        return "cn";
    }
    
    /**
     * 判断是否为国内渠道
     * @return true表示国内渠道，false表示国际渠道
     */
    public static boolean isChinaChannel() {
        return "cn".equals(getCurrentChannel());
    }
    
    /**
     * 判断是否为Google Play渠道
     * @return true表示Google Play渠道，false表示其他渠道
     */
    public static boolean isGooglePlayChannel() {
        return "gp".equals(getCurrentChannel());
    }
    
    /**
     * 获取渠道显示名称
     * @return 渠道显示名称
     */
    public static String getChannelDisplayName() {
        switch (getCurrentChannel()) {
            case "cn":
                return "国内版";
            case "gp":
                return "Google Play版";
            default:
                return "未知渠道";
        }
    }
}
