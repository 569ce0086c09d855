/*
 * Fixed settings for the fusion authentication requests: the gateway base URL, the two request
 * action paths, the platform name and the token lifetime.
 */
package tina.chat;

public class FusionAuthConstant {

    public static final String NETURL = ServerSetting.url("https://test-server.example/gateway");

    // 验证用户端场景值
    public static final String SCHEME_CODE = "YOUR_SCHEME_CODE";

    public static final String PLATFORM = "Android";
    public static final int TOKEN_MODEL = 2;
    public static final String LOCAL_TOKEN = "";
    public static final String GETAUTHREQUESTACTION = "/getFusionAuthToken";
    public static final String VERIFYREQUESTACTION = "/aliyunVerify";
    /**
     * 60 × 60 = 3600 seconds, one hour.
     */
    public static final int DURATION_SECONDS =  60 * 60  ;//认证Token有效时长，单位为秒
}
