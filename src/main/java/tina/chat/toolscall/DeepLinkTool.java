/*
 * Opens a link taken from a JSON argument by building an Android Intent whose action depends on
 * the URI scheme, then starting it from the MainActivity instance. For sms and mailto links,
 * values from the link's query are copied into Intent extras. Every outcome is returned as a JSON
 * string holding a success flag plus a message or an error. Parse failures, a null scheme and
 * launch failures all come back through the catch block as error responses rather than as thrown
 * exceptions.
 */
package tina.chat.toolscall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import tina.chat.MainActivity;

/**
 * DeepLinkTool - 处理DeepLink协议调用
 * 
 * 支持协议包括：
 * - https/http: 网页链接
 * - tel: 拨打电话
 * - sms: 发送短信
 * - mailto: 发送邮件
 * - geo: 地理位置
 * - market: 应用商店
 * - 其他自定义协议
 */
public class DeepLinkTool implements ToolInterface {
    private static final String TOOL_TYPE = "android_tool_deeplink";
    private static final String TAG = "DeepLinkTool";

    @Override
    public String getType() {
        return TOOL_TYPE;
    }

    @Override
    public String execute(String toolName, String content) {
        Log.d(TAG, "执行DeepLink调用: " + toolName + ", content: " + content);
        try {
            JSONObject params = new JSONObject(content);
            String url = params.optString("url");
            // optString never returns null here; a missing "url" key yields "", which the isEmpty
            // check rejects.
            if (url == null || url.isEmpty()) {
                return createErrorResponse("DeepLink URL不能为空");
            }
            
            // 获取MainActivity实例
            Context context = MainActivity.getMainActivity();
            // The context comes from a static getter and is null when no activity instance is
            // available, so this check stops a NullPointerException at startActivity.
            if (context == null) {
                return createErrorResponse("无法获取MainActivity实例");
            }
            
            Uri deepLinkUri = Uri.parse(url);
            Intent intent;
            
            // 根据不同的scheme处理不同类型的链接
            String scheme = deepLinkUri.getScheme();
            // A URL without a scheme gives a null scheme. Switching on a null String throws
            // NullPointerException, which the catch below turns into an error response.
            // sms: and mailto: URIs are opaque, so their ?query is read from the scheme-specific part.
            String ssp = deepLinkUri.getEncodedSchemeSpecificPart();
            Uri queryUri = Uri.parse("//q" + (ssp != null && ssp.contains("?") ? ssp.substring(ssp.indexOf('?')) : ""));
            switch (scheme) {
                case "https":
                case "http":
                    // 网页链接，使用浏览器打开
                    intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                    break;
                    
                case "tel":
                    // 拨打电话，使用拨号界面
                    intent = new Intent(Intent.ACTION_DIAL, deepLinkUri);
                    break;
                    
                case "sms":
                    // 发送短信
                    intent = new Intent(Intent.ACTION_SENDTO, deepLinkUri);
                    // 可以预填充短信内容
                    String smsBody = queryUri.getQueryParameter("body");
                    // The extra is added only when a body value is present, so a link with no body
                    // leaves the message empty.
                    if (smsBody != null) {
                        intent.putExtra("sms_body", smsBody);
                    }
                    break;
                    
                case "mailto":
                    // 发送邮件
                    intent = new Intent(Intent.ACTION_SENDTO, deepLinkUri);
                    // 可以预填充邮件主题和内容
                    String subject = queryUri.getQueryParameter("subject");
                    String body = queryUri.getQueryParameter("body");
                    // Unlike the sms case, these extras are put even when the lookup returned
                    // null.
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    break;
                    
                case "geo":
                    // 地理位置，使用地图应用
                    intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                    break;
                    
                case "market":
                    // 应用商店
                    intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                    break;
                    
                // Schemes not listed above, including unknown custom ones, get a plain
                // ACTION_VIEW. Whether anything can handle them is only known once startActivity
                // runs.
                default:
                    // 其他自定义协议，尝试使用默认处理
                    intent = new Intent(Intent.ACTION_VIEW, deepLinkUri);
                    break;
            }
            
            // 设置Intent标志，确保可以从非Activity上下文启动
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 启动Intent
            context.startActivity(intent);
            
            // 返回成功响应
            JSONObject response = new JSONObject();
            response.put("success", true);
            response.put("message", "DeepLink调用成功: " + url);
            return response.toString();
            
        } catch (Exception e) {
            // This also catches startActivity failing when no app handles the Intent. The
            // exception message is passed on in the error response.
            Log.e(TAG, "DeepLink调用失败: " + e.getMessage(), e);
            return createErrorResponse("DeepLink调用失败: " + e.getMessage());
        }
    }
    
    @Override
    public String getDescription() {
        return "调用系统或其他应用的DeepLink";
    }
    
    /**
     * 创建错误响应
     */
    private String createErrorResponse(String message) {
        try {
            JSONObject response = new JSONObject();
            response.put("success", false);
            response.put("error", message);
            return response.toString();
        } catch (Exception e) {
            // This hand-written literal is used only if building the JSON object throws, so
            // callers still receive the same success/error shape.
            return "{\"success\":false,\"error\":\"创建错误响应失败\"}";
        }
    }
}
