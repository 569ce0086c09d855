/*
 * Calls two backend JSON endpoints through HttpJsonUtil and records what they return in shared
 * state. getToken sends the app's package name, signature hash and a duration, and always leaves a
 * value in GlobalInfoManager: the returned token, or an empty string on any failure. verifyToken
 * sends that token plus any saved invitation code; on success it writes the registered flag, a
 * second token and the phone number to GlobalInfoManager and AuthPreferencesManager, and it
 * returns a VerifyTokenResult. Neither method throws: failures are logged and turned into the
 * empty token or a failed result.
 */
package tina.chat;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

public class TokenActionFactory {
    private static final String TAG = "TokenActionFactory";

    /**
     * Filled by verifyToken with the phone (empty on failure), "PASS" or "FAIL", and a phoneScore
     * that is always 0.
     */
    public static class VerifyTokenModel {
        private String phoneNumber;
        private String verifyResult;
        private int phoneScore;

        public String getPhoneNumber() { return phoneNumber; }
        public String getVerifyResult() { return verifyResult; }
        public int getPhoneScore() { return phoneScore; }

        public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
        public void setVerifyResult(String verifyResult) { this.verifyResult = verifyResult; }
        public void setPhoneScore(int phoneScore) { this.phoneScore = phoneScore; }
    }

    /**
     * code is "OK" on success, otherwise the backend code, "VerifyFailed", "NetworkError" or
     * "Exception"; requestId is a new random UUID made on each call, not one from the server.
     */
    public static class VerifyTokenResult {
        private String code;
        private boolean success;
        private VerifyTokenModel data;
        private String requestId;

        public String getCode() { return code; }
        public boolean isSuccess() { return success; }
        public VerifyTokenModel getData() { return data; }
        public String getRequestId() { return requestId; }

        public void setCode(String code) { this.code = code; }
        public void setSuccess(boolean success) { this.success = success; }
        public void setData(VerifyTokenModel data) { this.data = data; }
        public void setRequestId(String requestId) { this.requestId = requestId; }
    }

    /**
     * 调用后端 getFusionAuthToken 接口，并将 token 保存到 GlobalInfoManager。
     */
    public static void getToken(Context context) {
        // Any exception here, from JSON building, the runtime helpers or the request, goes to the
        // catch and then on to the empty-token write at the end.
        try {
            org.json.JSONObject requestBody = new org.json.JSONObject();
            requestBody.put("platform", "Android");
            requestBody.put("schemeCode", "YOUR_SCHEME_CODE");
            requestBody.put("packageName", FusionAuthRuntime.getPackageName(context));
            requestBody.put("packageSign", FusionAuthRuntime.getPackageSignMD5(context));
            requestBody.put("durationSeconds", FusionAuthConstant.DURATION_SECONDS);

            org.json.JSONObject resp = HttpJsonUtil.postJson(
                    ServerSetting.url("https://backend.example/gateway/getFusionAuthToken"),
                    requestBody
            );
            if (resp != null) {
                boolean success = resp.optBoolean("success", false);
                org.json.JSONObject data = resp.optJSONObject("data");
                String model = null;
                // Lookup order is "Model", then "model", then "token". Trace:
                // {"Model":"","token":"abc"} gives "" then null then "abc", which succeeds;
                // {"model":"","token":"abc"} gives null then "", and since "" is not null "token"
                // is skipped, so the check below fails.
                if (data != null) {
                    model = data.optString("Model", null);
                    if (model == null || model.isEmpty()) {
                        model = data.optString("model", null);
                    }
                    if (model == null && data.has("token")) {
                        model = data.optString("token", null);
                    }
                }
                // Needs the success flag and a non-empty value; the early return is what skips the
                // empty-token write after the try.
                if (success && model != null && !model.isEmpty()) {
                    GlobalInfoManager.getInstance().setToken(model);
                    Log.d(TAG, "获取 FusionAuthToken 成功");
                    return;
                } else {
                    Log.w(TAG, "获取 FusionAuthToken 失败: " + resp.toString());
                }
            } else {
                Log.w(TAG, "获取 FusionAuthToken 响应为空");
            }
        } catch (Exception e) {
            Log.e(TAG, "获取 FusionAuthToken 异常", e);
        }
        // 失败时写入空的 token
        GlobalInfoManager.getInstance().setToken("");
    }

    /**
     * 调用后端 aliyunVerify 接口验证 FusionAuthToken。
     */
    public static VerifyTokenResult verifyToken(Context context, String fusionAuthToken) {
        // Created before the try so that the catch can fill and return the same objects.
        VerifyTokenResult result = new VerifyTokenResult();
        VerifyTokenModel model = new VerifyTokenModel();

        try {
            org.json.JSONObject requestBody = new org.json.JSONObject();
            requestBody.put("fusionAuthToken", fusionAuthToken);
            
            // 获取保存的邀请码并添加到请求中
            AuthPreferencesManager prefs = AuthPreferencesManager.getInstance(context);
            String invitationCode = prefs.getInvitationCode();
            // Sent only if it has non-whitespace content, though the untrimmed value is what goes
            // into the body.
            if (invitationCode != null && !invitationCode.trim().isEmpty()) {
                requestBody.put("invitationCode", invitationCode);
                Log.d(TAG, "添加邀请码到验证请求: " + invitationCode);
            } else {
                Log.d(TAG, "没有保存的邀请码，跳过邀请码参数");
            }

            org.json.JSONObject resp = HttpJsonUtil.postJson(
                    ServerSetting.url("https://backend.example/gateway/aliyunVerify"),
                    requestBody
            );
            // 响应中含有 token，只记录是否成功
            Log.d(TAG, "aliyunVerify resp = " + (resp != null ? "success=" + resp.optBoolean("success", false) : "null"));

            if (resp != null) {
                boolean success = resp.optBoolean("success", false);
                org.json.JSONObject data = resp.optJSONObject("data");
                // A false flag or a missing data object takes the backend-error branch, using the
                // response's code or "VerifyFailed".
                if (success && data != null) {
                    // 提取 casdoor token（data.token）
                    String casdoorJwt = data.optString("token", "");
                    String phone = data.optString("phone", "");
                    // Stays true when the field is missing or of some other type; anything thrown
                    // while reading it is swallowed and leaves the value so far.
                    boolean registered = true;
                    try {
                        Object regObj = data.has("registered") ? data.opt("registered") : null;
                        if (regObj instanceof Boolean) {
                            registered = (Boolean) regObj;
                        } else if (regObj instanceof String) {
                            String regStr = ((String) regObj).trim();
                            // "1" gives true and "0" false; anything else goes through
                            // Boolean.parseBoolean, so "TRUE" gives true while "yes" or "2" give
                            // false.
                            registered = "1".equals(regStr) || (!  "0".equals(regStr) && Boolean.parseBoolean(regStr));
                        } else if (regObj instanceof Number) {
                            // Uses the integer part, so 0.5 truncates to 0 and counts as not
                            // registered.
                            registered = ((Number) regObj).intValue() != 0;
                        }
                    } catch (Throwable ignored) {}
                    // 如果本地已记录为已注册，则覆盖为已注册
                    AuthPreferencesManager am = AuthPreferencesManager.getInstance(context);
                    // A stored true wins over the server's answer and is written back below, so
                    // once registered is saved as true it stays true here.
                    if (am.getUserRegistered()) {
                        registered = true;
                    }
                    // 写入全局状态
                    GlobalInfoManager.getInstance().setRegistered(registered);
                    // 持久化 casdoor_registered
                    try {
                        // A failure to save is logged and does not stop verification from
                        // reporting success.
                        Log.d(TAG, "[verifyToken] 开始持久化 registered=" + registered);
                        AuthPreferencesManager authPrefs = AuthPreferencesManager.getInstance(context);
                        authPrefs.setUserRegistered(registered);
                        Log.d(TAG, "[verifyToken] 持久化 registered 完成");
                    } catch (Throwable peg) {
                        Log.w(TAG, "persist casdoor_registered failed", peg);
                    }
                    Log.d(TAG, "[verifyToken] registered=" + registered);

                    // An empty token leaves whatever token was already held globally and in
                    // preferences untouched.
                    if (!casdoorJwt.isEmpty()) {
                        Log.d(TAG, "[verifyToken] 开始设置 casdoor token, length=" + casdoorJwt.length());
                        GlobalInfoManager.getInstance().setCasdoorToken(casdoorJwt);
                        try {
                            Log.d(TAG, "[verifyToken] 开始持久化 casdoor token");
                            AuthPreferencesManager authPrefs = AuthPreferencesManager.getInstance(context);
                            authPrefs.setUserToken(casdoorJwt);
                            Log.d(TAG, "[verifyToken] 持久化 casdoor token 完成");
                        } catch (Throwable peg) {
                            Log.e(TAG, "[verifyToken] 持久化 casdoor token 失败", peg);
                        }
                        Log.d(TAG, "[verifyToken] set casdoor token, length=" + casdoorJwt.length());
                    }
                    // The phone is written to both the user info and phone number slots only when
                    // non-empty; the result still carries it, possibly empty.
                    if (!phone.isEmpty()) {
                        GlobalInfoManager.getInstance().setUserInfo(phone);
                        GlobalInfoManager.getInstance().setPhoneNumber(phone);
                    }

                    model.setPhoneNumber(phone);
                    model.setVerifyResult("PASS");
                    model.setPhoneScore(0);

                    result.setCode("OK");
                    result.setSuccess(true);
                } else {
                    // 后端错误
                    model.setPhoneNumber("");
                    model.setVerifyResult("FAIL");
                    model.setPhoneScore(0);
                    result.setCode(resp.optString("code", "VerifyFailed"));
                    result.setSuccess(false);
                }
            } else {
                model.setPhoneNumber("");
                model.setVerifyResult("FAIL");
                model.setPhoneScore(0);
                result.setCode("NetworkError");
                result.setSuccess(false);
            }

            // All three response branches reach here, so the returned result always has data and a
            // fresh requestId.
            result.setData(model);
            result.setRequestId(UUID.randomUUID().toString());
            return result;
        } catch (Exception e) {
            // Catches exceptions from building the request, reading preferences or the HTTP call;
            // the inner registered and persistence blocks already catch their own Throwables.
            Log.e(TAG, "校验 FusionAuthToken 异常", e);
            model.setPhoneNumber("");
            model.setVerifyResult("FAIL");
            model.setPhoneScore(0);
            result.setData(model);
            result.setCode("Exception");
            result.setSuccess(false);
            result.setRequestId(UUID.randomUUID().toString());
            return result;
        }
    }
}
