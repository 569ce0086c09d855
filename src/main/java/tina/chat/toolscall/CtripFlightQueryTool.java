/*
 * Defines a browser query tool for a mobile flight-list page by overriding hooks of
 * BaseBrowserQueryTool. It checks that departureCode, arrivalCode and date are present and that
 * the date is in YYYY-MM-DD form. It builds the page URL from those values and supplies a
 * JavaScript function that reads the date-picker text from the loaded page.
 */
package tina.chat.toolscall;

import org.json.JSONObject;

public class CtripFlightQueryTool extends BaseBrowserQueryTool {
    private static final String TOOL_TYPE = "android_tool_ctrip_flight";
    private static final String TAG       = "CtripFlightQueryTool";

    @Override
    public String getType() { return TOOL_TYPE; }

    @Override
    public String getToolDescription() { return "查询携程航班信息（窗口模式加载页面并检测元素）"; }

    @Override
    public String getParamValidationError() {
        return "参数不完整或格式错误，请提供 departureCode、arrivalCode、date（格式：YYYY-MM-DD）";
    }

    @Override
    public boolean validateParams(JSONObject params) {
        String dep  = params.optString("departureCode");
        String arr  = params.optString("arrivalCode");
        String date = params.optString("date");
        // optString returns "" for a missing key, so the isEmpty checks catch absent keys. The
        // regex only checks the shape of the date, so any digits in 4-2-2 groups pass, even a
        // month of 99.
        return !isEmpty(dep) && !isEmpty(arr) && !isEmpty(date) &&
               date.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    @Override
    public String buildTargetUrl(JSONObject params) throws Exception {
        String dep  = params.optString("departureCode");
        String arr  = params.optString("arrivalCode");
        String date = params.optString("date");
        // The arrival code goes into acode and the departure code into dcode, which is the reverse
        // of the order in which they are read.
        return tina.chat.ServerSetting.url("https://m.ctrip.com/html5/flight/flight-list.html")
                + "?triptype=1&popup=close&autoawaken=close"
                + "&acode=" + encodeParam(arr)
                + "&dcode=" + encodeParam(dep)
                + "&ddate=" + encodeParam(date);
    }

    @Override
    public String getDetectionJavaScript() {
        // The argument is ignored. The function returns the trimmed text of the date-picker
        // element, '__NOT_FOUND__' when that element is absent, or 'JS_ERROR:' plus the message
        // when an exception is thrown.
        return "function(unused){"
            + "try{"
            + "var el=document.querySelector('[data-testid=\"open-date-picker\"]');"
            + "if(!el){return '__NOT_FOUND__';}"
            + "var t=(el.textContent||el.innerText||'').trim();"
            + "return t;"
            + "}catch(e){return 'JS_ERROR:'+e.message;}"
            + "}";
    }

    @Override
    public String getSuccessHint() {
        return "已经从携程读取到相关信息，正在进行分析，3 秒后关闭网页。";
    }

    @Override
    public String getFailureHint() {
        return "携程网页加载失败，3 秒后退出。";
    }
}
