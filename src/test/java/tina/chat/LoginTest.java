package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alicom.fusion.auth.AlicomFusionAuthCallBack;
import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import tina.chat.push.PushManager;
import tina.chat.push.PushServiceManager;
import tina.chat.update.SilentUpdateManager;
import tina.stand.AuthRoutes;
import tina.stand.CoreRoutes;
import tina.stand.Host;
import tina.stand.StandIn;

/** One-click and SMS login through FusionAuthPlugin, the number-auth SDK stand-in and the login backend routes. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String P = "FusionAuthPlugin";
    private Host host;
    private FusionAuthManager manager;

    @After
    public void tearDown() {
        // host stays null if a test fails before Host.start returns.
        if (host != null) host.close();
    }

    @Test
    public void oneClickIsAvailableOnceTheSdkIsReadyWithSimOrCellular() throws Exception {
        host = Host.start();
        // Before performAuth has prepared the SDK, one-click login is unavailable.
        assertFalse(data(host.call(P, "isAvailable", null)).getBoolean("available"));
        startLogin();
        assertTrue(data(host.call(P, "isAvailable", null)).getBoolean("available"));

        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Wi-Fi only with no SIM leaves every flag false.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        TelephonyManager tm = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JSONObject r = data(host.call(P, "canOneClickLogin", null));
        assertEquals("{\"available\":false,\"simReady\":false,\"hasCellular\":false}", r.toString());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // In these three cases, available equals simReady or hasCellular: a ready SIM alone is
        // enough, and so is cellular alone.
        assertEquals("{\"available\":true,\"simReady\":true,\"hasCellular\":false}", data(host.call(P, "canOneClickLogin", null)).toString());
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("{\"available\":true,\"simReady\":false,\"hasCellular\":true}", data(host.call(P, "canOneClickLogin", null)).toString());
    }

    @Test
    public void performAuthFetchesTheBackendTokenAndShowsTheRestyledPage() throws Exception {
        host = Host.start();
        Dialog page = startLogin();

        java.util.List<okhttp3.mockwebserver.RecordedRequest> asks = StandIn.requests("/gateway/getFusionAuthToken");
        // The body is cloned so that reading it leaves the recorded buffer intact for later
        // readers.
        JSONObject asked = new JSONObject(asks.get(asks.size() - 1).getBody().clone().readUtf8());
        assertEquals("tina.chat", asked.getString("packageName"));
        // 3600 seconds is one hour.
        assertEquals(3600, asked.getInt("durationSeconds"));

        host.idleFor(Duration.ofMillis(60)); // the injected placeholder restyles the page 50 ms later
        assertEquals(" 欢迎加入 Tina.Chat !", ((TextView) page.findViewById(R.id.tv_logintext)).getText().toString());
        // The alternative-login entry is hidden, while the one-click button stays.
        assertEquals(View.GONE, Host.withText(page.getWindow().getDecorView(), "更多登录方式").getVisibility());
        assertNotNull(Host.withText(page.getWindow().getDecorView(), "一键登录"));
    }

    @Test
    public void smsLoginSwitchesToTheCodePageCountsDownGoesBackAndLogsIn() throws Exception {
        String phone = "13800000001";
        // Events counted before the host starts are skipped later, so only this test's events are
        // searched.
        int tracked = CoreRoutes.umamiEvents.size();
        host = Host.start();
        host.listen(P, "loginSuccess");
        Dialog page = startLogin();
        Host.withText(page.getWindow().getDecorView(), "一键登录").performClick(); // no carrier: 400007, SMS login instead
        // The phone input is created asynchronously, and its ref yields null until then, which
        // await treats as not ready.
        EditText phoneInput = await(() -> FusionAuthManager.getPhoneInputRef(manager).get());

        sendCode(phoneInput, phone);
        TextView title = FusionAuthManager.getTitleViewRef(manager).get();
        assertEquals("短信验证码已发至 +86 " + phone, FusionAuthManager.getSubTitleViewRef(manager).get().getText().toString());
        // The resend view is disabled while the countdown runs.
        TextView resend = (TextView) FusionAuthManager.getCodeActionView(manager);
        assertFalse(resend.isEnabled());
        // Sixty-one seconds of looper time lets the countdown end, restoring the resend label and
        // enabling the view.
        host.idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        resend.performClick();
        host.idle();
        // Clicking resend sends a new code and starts the countdown again, so the view is disabled
        // once more.
        assertFalse(resend.isEnabled());

        Host.withText(page.getWindow().getDecorView(), "‹").performClick(); // back to the phone page
        assertEquals(View.VISIBLE, FusionAuthManager.getPhoneContentRef(manager).get().getVisibility());
        assertEquals(View.GONE, FusionAuthManager.getOtpContentRef(manager).get().getVisibility());
        assertEquals("手机号登录", title.getText().toString());

        sendCode(phoneInput, phone);
        typeCode(AuthRoutes.smsCode(phone));
        await(() -> host.events(P, "loginSuccess").isEmpty() ? null : true);
        // The verified token starts with the backend token, then the phone, each followed by ':'.
        assertTrue(verified().startsWith(GlobalInfoManager.getInstance().getToken() + ":" + phone + ":"));
        assertFalse(page.isShowing());
        String token = GlobalInfoManager.getInstance().getCasdoorToken();
        assertTrue(token.startsWith("casdoor-"));
        SharedPreferences storage = host.activity.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        // The token is saved to the CapacitorStorage preferences, and registered is stored as the
        // string "false".
        assertEquals(token, storage.getString("casdoor_token", null));
        assertEquals("false", storage.getString("casdoor_registered", null));
        assertEquals(phone, data(host.call(P, "getPhoneNumber", null)).getString("phoneNumber"));
        assertEquals("{\"token\":\"" + token + "\",\"registered\":false}", data(host.call(P, "getCasdoorToken", null)).toString());
        JSONObject success = await(() -> umami(tracked, "an-home-oth_ph_login-verifi_code-success"));
        // The event's user_id is not the backend auth token.
        assertNotEquals(GlobalInfoManager.getInstance().getToken(), success.optString("user_id"));
    }

    @Test
    public void aCodePastedIntoTheFirstBoxIsSubmittedOnce() throws Exception {
        String phone = "13800000005";
        host = Host.start();
        host.listen(P, "loginSuccess");
        Dialog page = startLogin();
        Host.withText(page.getWindow().getDecorView(), "一键登录").performClick();
        sendCode(await(() -> FusionAuthManager.getPhoneInputRef(manager).get()), phone);
        // Verify requests are counted first, so exactly one more can be checked later.
        int asked = StandIn.requests("/gateway/aliyunVerify").size();
        ((EditText) ((LinearLayout) FusionAuthManager.getCodeInputView(manager)).getChildAt(0)).setText(AuthRoutes.smsCode(phone));
        await(() -> host.events(P, "loginSuccess").isEmpty() ? null : true);
        // After a further 500 ms the count is still up by one: pasting the whole code into the
        // first box submits once.
        host.pass(Duration.ofMillis(500));
        assertEquals(asked + 1, StandIn.requests("/gateway/aliyunVerify").size());
    }

    @Test
    public void aWrongCodeOrAnUnissuedTokenIsRefused() throws Exception {
        String phone = "13800000002";
        host = Host.start();
        host.listen(P, "loginSuccess");
        startLogin();
        AlicomFusionBusiness sdk = FusionAuthManager.getAlicomFusionBusiness(manager);
        // Picks a code that differs from the real one.
        String wrong = AuthRoutes.smsCode(phone).equals("0000") ? "1111" : "0000";
        // The SDK callback is fired directly with a token for the wrong code; the backend refuses
        // it, and a toast asks for the code again.
        sdk.callBack().onVerifySuccess(sdk.verifyToken(phone, wrong), "100001", new AlicomFusionEvent("600000", ""));
        await(() -> "验证码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        sdk.callBack().onVerifySuccess("forged:" + phone + ":" + AuthRoutes.smsCode(phone), "100001", new AlicomFusionEvent("600000", ""));
        await(() -> "校验失败".equals(toastText()) ? true : null);
        assertTrue(host.events(P, "loginSuccess").isEmpty());
        String token = GlobalInfoManager.getInstance().getCasdoorToken();
        // A refused login leaves no casdoor token stored.
        assertTrue(token == null || token.isEmpty());
    }

    @Test
    public void tokenUpdatesAndFailuresFetchFreshTokensAndHalfwayVerifyAsksTheBackend() throws Exception {
        host = Host.start();
        startLogin();
        AlicomFusionBusiness sdk = FusionAuthManager.getAlicomFusionBusiness(manager);
        AlicomFusionAuthCallBack cb = sdk.callBack();
        int issued = StandIn.requests("/gateway/getFusionAuthToken").size();

        AtomicReference<AlicomFusionAuthToken> updated = new AtomicReference<>();
        // onSDKTokenUpdate returns a token synchronously after a backend fetch, so it runs on its
        // own thread, and join waits up to 20 seconds.
        Thread sdkThread = new Thread(() -> updated.set(cb.onSDKTokenUpdate()));
        sdkThread.start();
        sdkThread.join(20_000);
        // The update caused one more token request, and the returned token is the stored one.
        assertEquals(issued + 1, StandIn.requests("/gateway/getFusionAuthToken").size());
        assertEquals(GlobalInfoManager.getInstance().getToken(), updated.get().getAuthToken());

        sdk.stopSceneWithTemplateId("100001");
        // An auth failure fetches a fresh token and shows the login page again.
        cb.onSDKTokenAuthFailure(updated.get(), new AlicomFusionEvent("600000", "expired"));
        assertNotNull(loginPage());
        String fresh = GlobalInfoManager.getInstance().getToken();
        assertFalse(fresh.equals(updated.get().getAuthToken()));

        String phone = "13800000003";
        AtomicReference<Boolean> passed = new AtomicReference<>();
        // The half-way callback reports its verdict through passed::set, and await waits until it
        // is non-null.
        cb.onHalfWayVerifySuccess("100001", sdk.verifyToken(phone, AuthRoutes.smsCode(phone)), new AlicomFusionEvent("600000", ""), passed::set);
        assertTrue(await(passed::get));
        // The backend verify call used the fresh token.
        assertTrue(verified().startsWith(fresh + ":"));
        AtomicReference<Boolean> forged = new AtomicReference<>();
        cb.onHalfWayVerifySuccess("100001", "forged:" + phone + ":1234", new AlicomFusionEvent("600000", ""), forged::set);
        assertFalse(await(forged::get));
    }

    @Test
    public void sdkErrorsReenableSendToastRiskAndFinishCloses() throws Exception {
        host = Host.start();
        Dialog page = startLogin();
        Host.withText(page.getWindow().getDecorView(), "一键登录").performClick();
        EditText phoneInput = await(() -> FusionAuthManager.getPhoneInputRef(manager).get());
        AlicomFusionAuthCallBack cb = FusionAuthManager.getAlicomFusionBusiness(manager).callBack();
        phoneInput.setText("13800000004");
        TextView confirm = FusionAuthManager.getConfirmBtnRef(manager).get();
        confirm.performClick();
        // The confirm button is disabled while the code is being sent.
        assertFalse(confirm.isEnabled());
        cb.onVerifyInterrupt(new AlicomFusionEvent("900001", "send failed"));
        host.idle();
        // An interrupt re-enables it and restores full opacity.
        assertTrue(confirm.isEnabled());
        assertEquals(1.0f, confirm.getAlpha(), 0f);

        cb.onVerifyFailed(new AlicomFusionEvent("500009", "获取验证码过于频繁"), "100001");
        host.idle();
        // The SDK's failure message is shown as a toast unchanged.
        assertEquals("获取验证码过于频繁", ShadowToast.getTextOfLatestToast());

        cb.onTemplateFinish(new AlicomFusionEvent("700000", "finished"));
        // Template finish closes the login page.
        assertFalse(page.isShowing());
    }

    @Test
    public void theRegisteredFlagIsSeededFromStorageAndSetFromTheWeb() throws Exception {
        SharedPreferences storage = RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE);
        // Seeded before Host.start, so start-up reads these values.
        storage.edit().putString("casdoor_registered", "true").putString("casdoor_token", "casdoor-stored").commit();
        host = Host.start();
        assertTrue(GlobalInfoManager.getInstance().isRegistered());
        assertEquals("{\"token\":\"casdoor-stored\",\"registered\":true}", data(host.call(P, "getCasdoorToken", null)).toString());

        assertTrue(data(host.call(P, "setRegistered", new com.getcapacitor.JSObject().put("registered", false))).getBoolean("success"));
        // setRegistered writes the string "false" to storage and updates the in-memory flag.
        assertEquals("false", storage.getString("casdoor_registered", null));
        assertFalse(GlobalInfoManager.getInstance().isRegistered());
        assertEquals("{\"token\":\"casdoor-stored\",\"registered\":false}", data(host.call(P, "getCasdoorToken", null)).toString());
    }

    /** performAuth as the web UI calls it; returns the one-click page the SDK shows once the backend token is in. */
    private Dialog startLogin() throws Exception {
        JSONObject started = host.call(P, "performAuth", null);
        // performAuth answers at once with "started"; the page follows asynchronously.
        assertEquals("{\"success\":true,\"message\":\"started\"}", data(started).toString());
        manager = FusionAuthManager.getInstance(host.activity);
        return loginPage();
    }

    private Dialog loginPage() throws Exception {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog that contains tv_logintext counts as the login page; any other
            // dialog keeps the wait going.
            return d != null && d.isShowing() && d.findViewById(R.id.tv_logintext) != null ? d : null;
        });
    }

    private void sendCode(EditText phoneInput, String phone) throws Exception {
        phoneInput.setText(phone);
        FusionAuthManager.getConfirmBtnRef(manager).get().performClick();
        // Waits for the code page to appear; the phone page must then be hidden.
        await(() -> FusionAuthManager.getOtpContentRef(manager).get().getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, FusionAuthManager.getPhoneContentRef(manager).get().getVisibility());
        assertEquals("输入4位验证码", FusionAuthManager.getTitleViewRef(manager).get().getText().toString());
    }

    private void typeCode(String code) {
        LinearLayout boxes = (LinearLayout) FusionAuthManager.getCodeInputView(manager);
        // Writes one character per box into the four boxes, so the code must be at least four
        // characters long.
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    private static JSONObject data(JSONObject result) throws Exception {
        assertTrue(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("data");
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        // Prefers the message TextView of a custom toast view and falls back to the shadow's plain
        // toast text.
        return message instanceof TextView ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The data of the first Umami event of that name posted after the first `from` events, or null. */
    private static JSONObject umami(int from, String name) throws Exception {
        synchronized (CoreRoutes.umamiEvents) {
            // Only events after index `from` are searched, which skips events from before the
            // test.
            for (JSONObject e : CoreRoutes.umamiEvents.subList(from, CoreRoutes.umamiEvents.size())) {
                if (name.equals(e.getJSONObject("payload").optString("name"))) return e.getJSONObject("payload").getJSONObject("data");
            }
        }
        return null;
    }

    /** The fusionAuthToken the login backend's verify route received last. */
    private static String verified() throws Exception {
        java.util.List<okhttp3.mockwebserver.RecordedRequest> asks = StandIn.requests("/gateway/aliyunVerify");
        // Reads the body of the last verify request, cloned so the recorded buffer is not
        // consumed.
        return new JSONObject(asks.get(asks.size() - 1).getBody().clone().readUtf8()).getString("fusionAuthToken");
    }

    <T> T await(Host.Probe<T> probe) {
        return host.waitFor(20_000, probe, "the probe");
    }
}
