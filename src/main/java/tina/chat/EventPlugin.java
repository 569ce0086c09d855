/*
 * Capacitor plugin exposed to the web layer as TinaEventPlugin, passing login, logout, location,
 * channel, preference, notification-permission and tool-call requests to native managers. load
 * creates the WebSocketManager and LocationManager once. handleOnResume and handleOnStop reconnect
 * and disconnect the socket as the app moves through its lifecycle. handleOnDestroy tears the
 * socket down and clears the shared static instance, so a later load starts fresh. Several methods
 * resolve with success false instead of rejecting, so callers must check the success field.
 */
package tina.chat;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import tina.chat.location.LocationManager;
import tina.chat.toolscall.ToolsCallManager;
import tina.chat.utils.ChannelUtils;
import tina.chat.websocket.WebSocketManager;

@CapacitorPlugin(name = "TinaEventPlugin")
public class EventPlugin extends Plugin {
    private static final String TAG = "EventPlugin";
    private WebSocketManager webSocketManager;
    private LocationManager locationManager;
    /**
     * Set in load and cleared in handleOnDestroy, so getInstance returns null before the first
     * load and after destroy.
     */
    private static EventPlugin instance;
    private boolean isInitialized = false; // 标志，确保只初始化一次

    public static EventPlugin getInstance() {
        return instance;
    }

    @Override
    public void load() {
        
        Log.d(TAG, "EventPlugin正在加载...");
        
        // 防止重复初始化
        if (isInitialized) {
            Log.w(TAG, "EventPlugin已经初始化，跳过重复初始化");
            return;
        }
        
        instance = this;
        webSocketManager = new WebSocketManager();
        locationManager = LocationManager.getInstance(getContext());
        isInitialized = true;
        Log.d(TAG, "EventPlugin加载完成");

        // 启动时刷新定位缓存
        try {
            // Runs after the flag is set, so a failure here is only logged and does not undo
            // initialization.
            locationManager.refreshLocationCacheAsync();
        } catch (Throwable t) {
            Log.w(TAG, "启动时刷新定位缓存失败", t);
        }
    }

    @PluginMethod
    public void onUserLogin(PluginCall call) {
        
        // 从 AuthPreferencesManager 获取token
        String authToken = AuthPreferencesManager.getInstance(getContext()).getUserToken();
        
        if (authToken == null || authToken.isEmpty()) {
            call.reject("Token不能为空");
            return;
        }
        
        Log.d(TAG, "收到用户登录事件");
        
        // 更新WebSocket管理器的token
        if (webSocketManager != null) {
            // A null manager, as after destroy, is skipped, and the call still resolves with
            // success.
            webSocketManager.setUserToken(authToken);
        }
        
        // 返回成功响应
        JSObject response = new JSObject();
        response.put("success", true);
        response.put("message", "登录事件处理成功");
        call.resolve(response);
    }

    @PluginMethod
    public void getLocationString(PluginCall call) {
        try {
            LocationManager.LocationResult loc = locationManager.getLocationString();
            JSObject response = new JSObject();
            // Resolves even when lookup fails; location and source become empty strings when null.
            response.put("success", loc.success);
            response.put("location", loc.location != null ? loc.location : "");
            response.put("source", loc.source != null ? loc.source : "");
            if (!loc.success && loc.error != null) {
                response.put("error", loc.error);
            }
            call.resolve(response);
        } catch (Throwable t) {
            Log.e(TAG, "getLocationString error", t);
            JSObject response = new JSObject();
            response.put("success", false);
            response.put("error", t.getMessage());
            call.resolve(response);
        }
    }

    @PluginMethod
    public void getCurrentChannel(PluginCall call) {
        try {
            String channel = ChannelUtils.getCurrentChannel();
            Log.d(TAG, "getCurrentChannel => " + channel);
            JSObject response = new JSObject();
            response.put("success", true);
            response.put("channel", channel);
            call.resolve(response);
        } catch (Throwable t) {
            Log.e(TAG, "getCurrentChannel error", t);
            JSObject response = new JSObject();
            response.put("success", false);
            response.put("error", t.getMessage());
            call.resolve(response);
        }
    }

    @PluginMethod
    public void setFirstInConversation(PluginCall call) {
        try {
            // A missing value defaults to false, so a call without arguments stores false.
            boolean value = call.getBoolean("value", false);
            AuthPreferencesManager.getInstance(getContext()).setFirstInConversation(value);
            Log.d(TAG, "setFirstInConversation => " + value);
            JSObject response = new JSObject();
            response.put("success", true);
            response.put("value", value);
            call.resolve(response);
        } catch (Throwable t) {
            Log.e(TAG, "setFirstInConversation error", t);
            call.reject("setFirstInConversation failed: " + t.getMessage());
        }
    }

    @PluginMethod
    public void requestNotificationPermission(PluginCall call) {
        try {
            // 触发请求通知权限
            MainActivity main = MainActivity.getMainActivity();
            // If no MainActivity is available nothing is requested, yet the call still resolves
            // with success true.
            if (main != null) {
                main.requestNotificationPermissionOnLogin();
            }
            JSObject response = new JSObject();
            response.put("success", true);
            response.put("message", "已触发通知权限请求");
            call.resolve(response);
        } catch (Throwable t) {
            Log.e(TAG, "requestNotificationPermission error", t);
            call.reject("requestNotificationPermission failed: " + t.getMessage());
        }
    }

    @PluginMethod
    public void onUserLogout(PluginCall call) {
        Log.d(TAG, "收到用户退出登录事件");
        
        // 断开WebSocket连接
        if (webSocketManager != null) {
            webSocketManager.disconnect();
        }
        
        // 清除 GlobalInfoManager 中的用户相关缓存
        try {
            // Each field is overwritten with an empty string. A throw stops the remaining resets,
            // but logout still resolves with success.
            GlobalInfoManager.getInstance().setCasdoorToken("");
            GlobalInfoManager.getInstance().setUserInfo("");
            GlobalInfoManager.getInstance().setPhoneNumber("");
            GlobalInfoManager.getInstance().setToken("");
            Log.d(TAG, "已清除 GlobalInfoManager 缓存");
        } catch (Throwable t) {
            Log.w(TAG, "清除 GlobalInfoManager 失败", t);
        }
        
        Log.d(TAG, "用户退出登录处理完成");
        
        // 返回成功响应
        JSObject response = new JSObject();
        response.put("success", true);
        response.put("message", "用户退出登录处理成功");
        call.resolve(response);
    }

    @PluginMethod
    public void executeToolCall(PluginCall call) {
        // 获取命令ID参数
        String cmdId = call.getString("cmdId");
        // content defaults to an empty string when absent.
        String extInfo = call.getString("content", "");
        // 验证参数
        if (cmdId == null || cmdId.isEmpty()) {
            call.reject("命令ID不能为空");
            return;
        }

        // 执行工具调用
        try {
            ToolsCallManager manager = ToolsCallManager.getInstance();
            String resultJson = manager.exec(cmdId, extInfo);

            // 解析返回的JSON字符串
            JSObject result = new JSObject(resultJson);
            call.resolve(result);

        } catch (Exception e) {
            Log.e(TAG, "执行工具调用失败: " + e.getMessage(), e);
            call.reject("执行工具调用失败: " + e.getMessage());
        }
    }


    @Override
    public void handleOnResume() {
        super.handleOnResume();
        // 应用恢复时重新连接WebSocket
        if (webSocketManager != null && !webSocketManager.isConnected()) {
            webSocketManager.connect();
        }
    }

    @Override
    public void handleOnStop() {
        super.handleOnStop();
        // 应用停止时断开WebSocket连接
        if (webSocketManager != null) {
            webSocketManager.disconnect();
        }
    }

    @Override
    public void handleOnDestroy() {
        Log.d(TAG, "EventPlugin正在销毁...");
        
        // 清理WebSocket连接和所有相关资源
        if (webSocketManager != null) {
            webSocketManager.cleanup();
            // Once nulled, later lifecycle callbacks and login/logout skip the socket until load
            // runs again.
            webSocketManager = null;
        }
        
        // 重置标志和实例
        isInitialized = false;
        instance = null;
        
        Log.d(TAG, "EventPlugin销毁完成");
        super.handleOnDestroy();
    }
}
