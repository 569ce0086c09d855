/*
 * Reports fixed build properties of the device, such as maker, model, Android release, SDK level
 * and build fingerprint, as JSON for a tool call. execute uses cmdId only for logging and ignores
 * params. It reads android.os.Build fields and wraps them with success true under a data key, and
 * any exception becomes an object with success false and the error text through
 * createErrorResponse.
 */
package tina.chat.toolscall;

import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/**
 * Android系统信息工具
 * 获取设备的系统版本、制造商、型号等信息
 * 工具类型: android_tool_system_info
 */
public class SystemInfoTool implements ToolInterface {
    
    /**
     * Registry key; a command reaches this tool when its text before the first dash equals this
     * string.
     */
    private static final String TOOL_TYPE = "android_tool_system_info";
    private static final String TAG = "SystemInfoTool";

    @Override
    public String getType() {
        return TOOL_TYPE;
    }
    
    @Override
    public String getDescription() {
        return "获取Android设备系统信息";
    }
    
    @Override
    public String execute(String cmdId, String params) {
        Log.d(TAG, "执行系统信息获取: " + cmdId);
        
        try {
            JSONObject response = new JSONObject();
            response.put("success", true);
            
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("device", Build.DEVICE);
            deviceInfo.put("brand", Build.BRAND);
            deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
            deviceInfo.put("sdkVersion", Build.VERSION.SDK_INT);
            deviceInfo.put("product", Build.PRODUCT);
            deviceInfo.put("hardware", Build.HARDWARE);
            deviceInfo.put("fingerprint", Build.FINGERPRINT);
            // Build.TIME is the build timestamp in milliseconds since the epoch and is stored as a
            // number.
            deviceInfo.put("buildTime", Build.TIME);
            
            response.put("data", deviceInfo);
            
            return response.toString();
            
        } catch (Exception e) {
            String errorMsg = "获取系统信息失败: " + e.getMessage();
            Log.e(TAG, errorMsg, e);
            return createErrorResponse(errorMsg);
        }
    }
    
    /**
     * 创建错误响应
     */
    private String createErrorResponse(String error) {
        // Returns a fixed JSON string if building the error object throws, so the caller always
        // receives JSON.
        try {
            JSONObject response = new JSONObject();
            response.put("success", false);
            response.put("error", error);
            return response.toString();
        } catch (Exception e) {
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }
}
