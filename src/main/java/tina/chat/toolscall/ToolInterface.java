package tina.chat.toolscall;

/**
 * 工具接口定义
 * 所有工具类都需要实现此接口
 */
public interface ToolInterface {
    /**
     * 获取工具类型标识符
     * 返回值应该与命令ID的前缀部分匹配
     * 例如: android_tool_system_info
     * 
     * @return 工具类型标识符
     */
    String getType();
    
    /**
     * 执行工具调用
     * 
     * @param cmdId 命令ID，完整格式为 tool_type-cmd_name
     * @param params 请求参数
     * @return 执行结果，JSON格式字符串
     */
    String execute(String cmdId, String params);
    
    /**
     * 获取工具描述信息
     * 
     * @return 工具的详细描述
     */
    String getDescription();
}
