/*
 * Routes tool commands to the tool that handles them and turns every failure into a JSON error
 * string. One lazily created instance fills a map from type string to tool during construction.
 * exec takes the text before the first dash of the command ID, looks the tool up and calls its
 * execute on the caller's thread. Parse failures, unknown types and exceptions thrown by a tool go
 * to the analytics tracker through reportError, and exceptions also go to the native error
 * reporter before an error response is returned.
 */
package tina.chat.toolscall;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tina.chat.NativeErrorReporter;
import tina.chat.UmamiTracker;

/**
 * 工具调用管理器
 * 负责管理和调用各种本地工具
 * 
 * 使用单例模式
 */
public class ToolsCallManager {

    private static final String TAG = "ToolsCallManager";
    /**
     * Created on the first getInstance call; getInstance is synchronized, so two threads cannot
     * build two instances.
     */
    private static ToolsCallManager instance;
    
    // 存储所有已注册的工具，key为工具类型（如 android_tool_system_info）
    private final Map<String, ToolInterface> toolsMap;
    
    private ToolsCallManager() {
        // Tools register during construction, so the map is already filled when getInstance first
        // returns the instance.
        toolsMap = new HashMap<>();
        registerTools();
    }

    /**
     * 上报工具调用错误
     * 
     * @param module 模块名，如 "android_tool_calendar"
     * @param cmdId 命令ID
     * @param errorType 错误类型
     * @param errorMessage 错误消息
     * @param details 详细信息对象（可选）
     */
    private void reportError(String module, String cmdId, String errorType, String errorMessage, Map<String, Object> details) {
        // A failure while reporting is logged and swallowed, so a tracker problem never replaces
        // the tool call's own response.
        try {
            UmamiTracker.getInstance().trackToolCallError(module, cmdId, errorType, errorMessage, details);
        } catch (Exception e) {
            // 避免上报失败影响主流程
            android.util.Log.e(TAG, "上报工具调用错误失败: " + e.getMessage());
        }
    }
    
    /**
     * 上报工具调用错误（简化版）
     * 
     * @param module 模块名，如 "android_tool_calendar"
     * @param errorType 错误类型
     * @param errorMessage 错误消息
     */
    private void reportError(String module, String errorType, String errorMessage) {
        // Passes an empty cmdId and null details for failures that have no command or extra data
        // to attach.
        reportError(module, "", errorType, errorMessage, null);
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized ToolsCallManager getInstance() {
        if (instance == null) {
            instance = new ToolsCallManager();
        }
        return instance;
    }
    
    /**
     * 注册所有可用的工具
     * 在单例初始化时调用
     */
    private void registerTools() {
        // 注册系统信息工具
        registerTool(new SystemInfoTool());
        
        // 注册位置获取工具
        registerTool(new LocationTool());
        
        // 注册DeepLink调用工具
        registerTool(new DeepLinkTool());
        
        // 注册携程机票查询工具
        registerTool(new CtripFlightQueryTool());
        
        // 注册雪球股票查询工具
        registerTool(new XueqiuStockQueryTool());
        
        // 注册通用网页浏览工具
        registerTool(new GenericWebBrowsingTool());
        
        // 注册多WebView并发浏览工具
        registerTool(new MultiWebViewBrowsingTool());
        
        // 注册日历工具
        registerTool(new CalendarTool());
        
        Log.d(TAG, "已注册 " + toolsMap.size() + " 个工具");
    }
    
    /**
     * 注册工具
     * @param tool 要注册的工具
     */
    public void registerTool(ToolInterface tool) {
        // Keyed by getType(), so registering a second tool with the same type replaces the first
        // one.
        toolsMap.put(tool.getType(), tool);
        Log.d(TAG, "注册工具: " + tool.getType() + " - " + tool.getDescription());
    }
    
    /**
     * 执行工具调用
     * 
     * @param cmdId 命令ID，格式为 tool_type-cmd_name
     * @param params 请求参数
     * @return 执行结果，JSON格式字符串
     */
    public String exec(String cmdId, String params) {
        try {
            // 解析工具类型
            String toolType = parseToolType(cmdId);
            // A null type means the ID was null or empty, had no dash, or began with a dash.
            if (toolType == null) {
                String errorMsg = "无效的命令ID格式: " + cmdId;
                reportError("", "cmd_id_parse_error", errorMsg);
                return createErrorResponse(errorMsg);
            }
            
            // 查找对应的工具
            ToolInterface tool = toolsMap.get(toolType);
            if (tool == null) {
                String errorMsg = "未找到工具类型: " + toolType;
                reportError(toolType, cmdId, "tool_not_found", errorMsg, null);
                return createErrorResponse(errorMsg);
            }
            
            // 执行工具调用
            Log.d(TAG, "执行工具调用: " + toolType + ", cmdId: " + cmdId);
            // The tool receives the full command ID and the params, and its return value is passed
            // back unchanged.
            return tool.execute(cmdId, params);
            
        } catch (Exception e) {
            String errorMsg = "工具调用异常: " + e.getMessage();
            Log.e(TAG, "工具调用失败: " + e.getMessage(), e);
            
            // 上报工具调用错误
            String toolType = safeParseToolType(cmdId);
            reportError(toolType, cmdId, "execution_error", e.getMessage(), null);            
            NativeErrorReporter.getInstance().reportError("ToolsCall", "execute", "工具调用失败: " + toolType, e);
            return createErrorResponse(errorMsg);
        }
    }
    
    /**
     * 解析命令ID中的工具类型
     * 格式：tool_type-cmd_name
     * 例如：android_tool_system_info-get_os_version -> android_tool_system_info
     * 
     * @param cmdId 命令ID
     * @return 工具类型，解析失败返回null
     */
    private String parseToolType(String cmdId) {
        if (cmdId == null || cmdId.isEmpty()) {
            return null;
        }
        
        // Only the first dash counts: android_tool_location-get-x has its first dash at index 21,
        // giving android_tool_location.
        int dashIndex = cmdId.indexOf('-');
        // A dash at index 0 would leave an empty type, so it is rejected just like a missing dash,
        // which gives -1.
        if (dashIndex <= 0) {
            return null;
        }
        
        return cmdId.substring(0, dashIndex);
    }
    
    /**
     * 安全地解析工具类型（不返回null）
     */
    private String safeParseToolType(String cmdId) {
        String toolType = parseToolType(cmdId);
        return toolType != null ? toolType : "";
    }
    
    /**
     * 创建错误响应
     */
    private String createErrorResponse(String error) {
        // Same error shape as the tools use, so callers can check success the same way whether
        // routing or the tool failed.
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
