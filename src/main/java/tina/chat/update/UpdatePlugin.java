/*
 * Exposes the update manager to the web layer as a Capacitor plugin named Update. load obtains the
 * manager through SilentUpdateManager.getInstance and registers a listener that logs each update
 * callback and re-emits it as a web event. The plugin methods read the manager field set there, so
 * they depend on load having run first. Each of them makes one or two manager calls inside
 * try/catch, then resolves an object with success true or rejects with the exception message.
 */
package tina.chat.update;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import tina.chat.MainActivity;

/**
 * Update插件 - 提供Web界面的更新管理功能
 */
@CapacitorPlugin(name = "Update")
public class UpdatePlugin extends Plugin {
    private static final String TAG = "UpdatePlugin";
    
    /**
     * Assigned in load; the plugin methods use it without a null check.
     */
    private SilentUpdateManager updateManager;
    
    @Override
    public void load() {
        super.load();
        
        // 获取更新管理器实例
        updateManager = SilentUpdateManager.getInstance(getContext());
        
        // 设置更新监听器（记录日志并将事件转发给Web端）
        updateManager.setUpdateListener(new SilentUpdateManager.UpdateListener() {
            // These event names and payload keys are what web code subscribes to, so renaming any
            // of them changes the web contract.
            @Override
            public void onUpdateCheckStarted() {
                Log.d(TAG, "Update check started");
                JSObject data = new JSObject();
                notifyListeners("updateCheckStarted", data);
            }
            
            @Override
            public void onUpdateAvailable(String currentVersion, String latestVersion) {
                Log.d(TAG, "Update available: " + currentVersion + " -> " + latestVersion);
                JSObject data = new JSObject();
                data.put("currentVersion", currentVersion);
                data.put("latestVersion", latestVersion);
                notifyListeners("updateAvailable", data);
            }
            
            @Override
            public void onNoUpdateAvailable() {
                Log.d(TAG, "No update available");
                JSObject data = new JSObject();
                notifyListeners("noUpdateAvailable", data);
            }
            
            @Override
            public void onUpdateDownloadStarted(String version) {
                Log.d(TAG, "Update download started: " + version);
                JSObject data = new JSObject();
                data.put("version", version);
                notifyListeners("updateDownloadStarted", data);
            }
            
            @Override
            public void onUpdateDownloadProgress(int progress) {
                // Forwarded as is under key progress, one web event per manager callback, so the
                // web side sees exactly the rate the manager produces.
                Log.d(TAG, "Update download progress: " + progress + "%");
                JSObject data = new JSObject();
                data.put("progress", progress);
                notifyListeners("updateDownloadProgress", data);
            }
            
            @Override
            public void onUpdateDownloadCompleted(String version) {
                Log.d(TAG, "Update download completed: " + version);
                JSObject data = new JSObject();
                data.put("version", version);
                notifyListeners("updateDownloadCompleted", data);
            }
            
            @Override
            public void onUpdateInstalled(String version) {
                Log.d(TAG, "Update installed: " + version);
                JSObject data = new JSObject();
                data.put("version", version);
                notifyListeners("updateInstalled", data);
            }
            
            @Override
            public void onUpdateError(String error) {
                Log.e(TAG, "Update error: " + error);
                JSObject data = new JSObject();
                data.put("error", error);
                notifyListeners("updateError", data);
            }
        });
    }
    
    /**
     * 手动检查更新
     */
    @PluginMethod
    public void checkForUpdates(PluginCall call) {
        try {
            Log.d(TAG, "Manual update check requested from web");
            
            // success only means checkForUpdatesManually returned without throwing. The plugin
            // returns no check result, so the outcome reaches the web side only as the events
            // forwarded by the listener set in load.
            updateManager.checkForUpdatesManually();
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("message", "Update check started");
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to check for updates", e);
            call.reject("Failed to check for updates: " + e.getMessage());
        }
    }
    
    /**
     * 手动清理旧版本
     */
    @PluginMethod
    public void cleanupOldVersions(PluginCall call) {
        try {
            Log.d(TAG, "Cleanup old versions requested from web");
            
            // Resolves as completed once cleanupOldVersions returns; anything it throws becomes a
            // rejection instead.
            updateManager.cleanupOldVersions();
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("message", "Cleanup completed");
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to cleanup old versions", e);
            call.reject("Failed to cleanup old versions: " + e.getMessage());
        }
    }
    
    /**
     * 获取当前版本信息
     */
    @PluginMethod
    public void getCurrentVersion(PluginCall call) {
        try {
            String currentWebPath = updateManager.getCurrentWebPath();
            // A null web path is read as running the built-in bundle; any non-null path counts as
            // a downloaded one.
            boolean isUsingCustomVersion = currentWebPath != null;
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("isUsingCustomVersion", isUsingCustomVersion);
            ret.put("customWebPath", currentWebPath);
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to get current version", e);
            call.reject("Failed to get current version: " + e.getMessage());
        }
    }
    
    /**
     * 获取更新状态详细信息
     */
    @PluginMethod
    public void getUpdateStatus(PluginCall call) {
        try {
            String currentWebPath = updateManager.getCurrentWebPath();
            boolean isUsingCustomVersion = currentWebPath != null;
            boolean isUpdateEnabled = updateManager.isUpdateEnabled();
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("isUpdateEnabled", isUpdateEnabled);
            ret.put("currentWebPath", currentWebPath);
            ret.put("isUsingCustomVersion", isUsingCustomVersion);
            
            // 添加版本信息
            if (isUsingCustomVersion) {
                // 从路径中提取版本号
                String version = extractVersionFromPath(currentWebPath);
                // For a downloaded bundle the version is the folder name after webapp_updates/, or
                // unknown if it can't be parsed; the built-in bundle is reported as default.
                ret.put("currentVersion", version);
                ret.put("loadSource", "hotupdate");
            } else {
                ret.put("currentVersion", "default");
                ret.put("loadSource", "builtin");
            }
            
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to get update status", e);
            call.reject("Failed to get update status: " + e.getMessage());
        }
    }
    
    /**
     * 从路径中提取版本号
     */
    private String extractVersionFromPath(String webPath) {
        // Example: a path ending in webapp_updates/1.2.3/index.html leaves the tail
        // 1.2.3/index.html, whose first slash at index 5 yields 1.2.3.
        try {
            if (webPath != null && webPath.contains("webapp_updates/")) {
                // split takes a regex, but this marker has no special characters, so it matches
                // literally; parts[1] is the text between the first and any second occurrence.
                String[] parts = webPath.split("webapp_updates/");
                if (parts.length > 1) {
                    String versionPart = parts[1];
                    int slashIndex = versionPart.indexOf('/');
                    // The index must be above 0, so a tail with no slash (webapp_updates/1.2.3) or
                    // an empty segment (webapp_updates//x) gives unknown.
                    if (slashIndex > 0) {
                        return versionPart.substring(0, slashIndex);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to extract version from path: " + webPath, e);
        }
        // Reached for null input, a path without the marker, an unparsable tail, or a caught
        // exception.
        return "unknown";
    }
    
    
    /**
     * 重新加载WebView（用于应用新下载的版本）
     */
    @PluginMethod
    public void reloadWebView(PluginCall call) {
        try {
            Log.d(TAG, "WebView reload requested from web");
            
            // Reload runs only when the hosting activity is this app's MainActivity; any other
            // activity, or none, rejects the call without side effects.
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).reloadWebViewWithNewVersion();
                
                JSObject ret = new JSObject();
                ret.put("success", true);
                ret.put("message", "WebView reload initiated");
                call.resolve(ret);
            } else {
                call.reject("MainActivity not available");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to reload WebView", e);
            call.reject("Failed to reload WebView: " + e.getMessage());
        }
    }
    
    /**
     * 回退到默认版本
     */
    @PluginMethod
    public void rollbackToDefault(PluginCall call) {
        try {
            Log.d(TAG, "Rollback to default requested from web");
            
            // Reports success as soon as rollbackToDefault returns without throwing; no detail of
            // the result is returned.
            updateManager.rollbackToDefault();
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("message", "Rollback completed");
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to rollback", e);
            call.reject("Failed to rollback: " + e.getMessage());
        }
    }
    
    /**
     * 检查更新是否启用
     */
    @PluginMethod
    public void isUpdateEnabled(PluginCall call) {
        try {
            boolean enabled = updateManager.isUpdateEnabled();
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            ret.put("enabled", enabled);
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to get update enabled status", e);
            call.reject("Failed to get update enabled status: " + e.getMessage());
        }
    }
    
    /**
     * 设置更新启用状态
     */
    @PluginMethod
    public void setUpdateEnabled(PluginCall call) {
        try {
            // A missing enabled argument defaults to true, so a call with no arguments turns
            // updates on.
            boolean enabled = call.getBoolean("enabled", true);
            
            updateManager.setUpdateEnabled(enabled);
            
            Log.d(TAG, "Update enabled set to: " + enabled);
            
            JSObject ret = new JSObject();
            ret.put("success", true);
            // The echoed value is the one requested, not read back from the manager.
            ret.put("enabled", enabled);
            call.resolve(ret);
            
        } catch (Exception e) {
            Log.e(TAG, "Failed to set update enabled", e);
            call.reject("Failed to set update enabled: " + e.getMessage());
        }
    }
    
    
}
