package tina.chat.toolscall;

import org.json.JSONObject;

/**
 * 雪球股票信息查询工具。
 *
 * <p>在窗口模式下加载雪球查询页，注入 JavaScript 检测页面文本中是否包含
 * {@code stockQuery} 字符串。实际的页面加载与检测由 {@link BaseBrowserQueryTool} 统一处理。
 */
public class XueqiuStockQueryTool extends BaseBrowserQueryTool {

    /** 日志标记。 */
    private static final String TAG = "XueqiuStockQueryTool";

    /** 工具类型标识。 */
    private static final String TOOL_TYPE = "android_tool_xueqiu_stock";

    /** 工具类型标识。 */
    @Override
    public String getType() {
        return TOOL_TYPE;
    }

    /** 工具功能描述，供大模型理解该工具的能力。 */
    @Override
    public String getToolDescription() {
        return "查询雪球股票信息（窗口模式加载页面并检测元素）";
    }

    /**
     * 校验工具执行所需的关键参数是否完整。
     *
     * <p>要求必须提供非空的 {@code stockQuery} 字段。
     *
     * @param params 模型下发的 JSON 参数
     * @return true 表示参数完整，可继续执行；false 表示校验失败
     */
    @Override
    public boolean validateParams(JSONObject params) {
        // optString returns an empty string for a missing key, so an absent stockQuery and an
        // empty one are both rejected here.
        return !isEmpty(params.optString("stockQuery"));
    }

    /**
     * 参数校验失败时返回的错误提示。
     *
     * @return 缺参提示文本
     */
    @Override
    public String getParamValidationError() {
        return "参数不完整，请提供 stockQuery（股票名称或代码）";
    }

    /**
     * 构建雪球页面的完整 URL。
     *
     * <p>对传入的查询关键字做 URL 编码后拼接到查询参数 {@code q} 之后。
     *
     * @param params 模型下发的参数，需包含 stockQuery 字段
     * @return 完整的目标页面 URL
     * @throws Exception URL 参数编码失败时抛出
     */
    @Override
    public String buildTargetUrl(JSONObject params) throws Exception {
        // 从参数中取出股票查询关键字
        String stockQuery = params.optString("stockQuery");
        // 对查询词进行 URL 编码后拼接到查询参数 q 之后
        return tina.chat.ServerSetting.url("https://xueqiu.com/k?q=") + encodeParam(stockQuery);
    }

    /**
     * 构造注入页面执行的检测 JavaScript 函数文本。
     *
     * <p>生成一段 JS 代码，逻辑等价于：
     * <pre>
     * function(stockQuery) {
     *   try {
     *     // 读取整个页面文本（兼容不同写法）
     *     var pageText = document.body.textContent || document.body.innerText || '';
     *     if (pageText.indexOf(stockQuery) !== -1) {
     *       return 'FOUND';
     *     }
     *     return '__NOT_FOUND__';
     *   } catch (e) {
     *     return 'JS_ERROR:' + e.message;
     *   }
     * }
     * </pre>
     *
     * @return 待注入执行的 JS 函数源码字符串
     */
    @Override
    public String getDetectionJavaScript() {
        // The JS receives the raw, unencoded query and does a literal, case-sensitive substring
        // test on the page text. A thrown error comes back as a 'JS_ERROR:' string instead of
        // failing the call. Any code that reads 'FOUND' or '__NOT_FOUND__' must match these exact
        // strings.
        return "function(stockQuery){try{var pageText = document.body.textContent || document.body.innerText || '';"
                + "if(pageText.indexOf(stockQuery) !== -1){return 'FOUND';}else{return '__NOT_FOUND__';}}catch(e){return 'JS_ERROR:'+e.message;}}";
    }

    /**
     * 获取传递给页面检测 JS 的参数。
     *
     * <p>将模型提供的 stockQuery 原样作为 JS 的入参传入，
     * 由 JS 在页面文本中查找该字符串是否出现。
     *
     * @param params 模型下发的参数，需包含 stockQuery 字段
     * @return 传递给 JS 函数的目标查询字符串
     */
    @Override
    public String getJavaScriptParams(JSONObject params) {
        // 直接取 stockQuery 字段作为页面检测关键字
        return params.optString("stockQuery", "");
    }

    /**
     * 成功找到目标内容时的提示文本。
     *
     * @return 成功提示
     */
    @Override
    public String getSuccessHint() {
        return "已经从雪球读取到相关股票信息，正在进行分析，3 秒后关闭网页。";
    }

    /**
     * 检测失败时的提示文本。
     *
     * @return 失败提示
     */
    @Override
    public String getFailureHint() {
        return "雪球网页加载失败，3 秒后退出。";
    }
}
