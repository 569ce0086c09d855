/*
 * Builds a fresh list of providers on each call without checking the device: a HuaweiPushProvider
 * followed by a HonorPushProvider, each given the same context.
 */
package tina.chat.push;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送提供商工厂
 */
public class PushProviderFactory {
    
    private static final String TAG = "PushProviderFactory";
    
    /**
     * 获取所有可用的推送提供商
     * 
     * @param context 应用上下文
     * @return 推送提供商列表
     */
    public List<PushProvider> getAvailableProviders(Context context) {
        List<PushProvider> providers = new ArrayList<>();
        
        // 总是添加华为推送提供商
        providers.add(new HuaweiPushProvider(context));
        Log.i(TAG, "华为推送提供商已添加");

        // 总是添加荣耀推送提供商
        providers.add(new HonorPushProvider(context));
        Log.i(TAG, "荣耀推送提供商已添加");
        
        // Both additions are unconditional, so the logged count is always 2.
        Log.i(TAG, "CN版本共添加了 " + providers.size() + " 个推送提供商");
        return providers;
    }
}
