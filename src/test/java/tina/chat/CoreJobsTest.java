package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import com.getcapacitor.JSObject;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import tina.chat.websocket.WebSocketManager;
import tina.stand.CoreRoutes;
import tina.stand.Host;
import tina.stand.StandIn;

/** The core jobs, each from an intent, a bridge call, a JS interface call or the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    private Host host;

    @Before
    public void setUp() {
        // Each test starts its own Host, while the CoreRoutes lists are static and outlive it,
        // which is why they are cleared next.
        host = Host.start();
        CoreRoutes.umamiEvents.clear();
        CoreRoutes.feedbackReports.clear();
        CoreRoutes.gatewayMessages.clear();
        CoreRoutes.gatewayLogins.clear();
    }

    @After
    public void tearDown() {
        // The gateway lives in static CoreRoutes state, so it is closed here, or a connection from
        // one test would count in the next test's connected() checks.
        CoreRoutes.closeGateway();
        host.close();
    }

    @Test
    public void deepLinksReachThePageThroughNewIntentAndResume() throws Exception {
        // The listener must exist before the intent arrives, because events dispatched earlier are
        // not stored.
        capture("app_deep_link");
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tina://chat/open?id=7")));
        host.idle();
        JSONObject link = captured("app_deep_link").getJSONObject(0);
        assertEquals("tina", link.getString("scheme"));
        assertEquals("chat", link.getString("host"));
        assertEquals("/open", link.getString("path"));
        assertEquals("id=7", link.getString("query"));
        assertEquals("tina://chat/open?id=7", link.getString("url"));
        host.controller.pause().resume(); // back to the foreground: the link is not sent again
        assertEquals(1, captured("app_deep_link").length());

        // A launch intent is delivered when the activity resumes.
        host.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://h5-host.example/share/card")));
        // On resume the activity reads its current intent, so setIntent followed by pause and
        // resume delivers it; the last entry is read because the earlier link stays in the array.
        host.controller.pause().resume();
        host.idle();
        JSONArray links = captured("app_deep_link");
        assertEquals("https://h5-host.example/share/card", links.getJSONObject(links.length() - 1).getString("url"));
    }

    @Test
    public void sharedFilesAreCopiedAndQueuedOnceAndEmptySharesAreSkipped() throws Exception {
        // Two files are written to public Downloads, so neither lies in the app's private storage.
        capture("external_share_received");
        File a = write("report final.txt", "first file");
        File b = write("photo.bin", "second");
        // EXTRA_STREAM names file a, and the ClipData built below names b and then a again, so
        // three URIs cover two files.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putExtra(Intent.EXTRA_SUBJECT, "Look").putExtra(Intent.EXTRA_TEXT, "at these")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(java.util.List.of(Uri.fromFile(a))));
        share.setClipData(ClipData.newRawUri("b", Uri.fromFile(b)));
        share.getClipData().addItem(new ClipData.Item(Uri.fromFile(a))); // the same file twice is copied once
        host.controller.newIntent(share);
        host.idle();

        // The page keeps a queue of share payloads in a global array, one entry per accepted
        // share.
        JSONArray queue = new JSONArray(host.js("window.__tinaExternalShareQueue"));
        assertEquals(1, queue.length());
        JSONObject payload = queue.getJSONObject(0);
        // The queued payload and the dispatched event carry the same id, which ties the two
        // together.
        assertEquals(payload.getString("id"), captured("external_share_received").getJSONObject(0).getString("id"));
        // Subject and text are joined with a newline: "Look" and "at these" give "Look\nat these".
        assertEquals("Look\nat these", payload.getString("text"));
        JSONArray items = payload.getJSONArray("items");
        // Two items remain because the duplicate URI for file a is dropped.
        assertEquals(2, items.length());
        JSONObject first = items.getJSONObject(0);
        // The copy's name has the space replaced: "report final.txt" becomes "report_final.txt".
        assertEquals("report_final.txt", first.getString("name"));
        // 10 is the byte length of "first file" in UTF-8.
        assertEquals(10, first.getLong("size"));
        assertFalse(first.getBoolean("isImage"));
        File copy = new File(first.getString("path"));
        // Copies are written under the cache directory's shared_inbox folder, and the path points
        // at that copy.
        assertEquals(new File(host.activity.getCacheDir(), "shared_inbox"), copy.getParentFile());
        assertEquals("first file", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        host.controller.newIntent(share); // the same share again is ignored
        host.controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")); // nothing to share
        host.idle();
        // The count stays at 1: the repeated share was ignored, and the text-only intent had
        // neither text nor a stream.
        assertEquals(1, new JSONArray(host.js("window.__tinaExternalShareQueue")).length());

        // An ACTION_VIEW of a single file is queued as a share too, here as the second entry,
        // index 1.
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
        host.idle();
        JSONObject viewed = new JSONArray(host.js("window.__tinaExternalShareQueue")).getJSONObject(1);
        assertEquals("photo.bin", viewed.getJSONArray("items").getJSONObject(0).getString("name"));

        // A file in the app's own private storage is not copied out to the page.
        File own = new File(host.activity.getFilesDir(), "own.txt");
        Files.write(own.toPath(), "private".getBytes(StandardCharsets.UTF_8));
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(own)));
        host.idle();
        // The length stays 2 because a file under getFilesDir is refused.
        assertEquals(2, new JSONArray(host.js("window.__tinaExternalShareQueue")).length());
    }

    @Test
    public void shareToSquareSendsTheEventToThePage() throws Exception {
        capture("native_share_to_square");
        String url = StandIn.start() + "/item/dolphin";
        host.listen("NativeWebView", "onPageFinished");
        host.call("NativeWebView", "showWebView", new JSObject().put("url", url).put("allowShareToSquare", true));
        // The probe returns null to keep waiting, and true once an onPageFinished event carries
        // this exact url.
        host.waitFor(() -> host.events("NativeWebView", "onPageFinished").stream().anyMatch(e -> url.equals(e.optString("url"))) ? true : null, "the page");
        host.call("NativeWebView", "enterFullscreen", new JSObject()); // the toolbar with its menu shows in full screen
        // The "⋯" toolbar button opens the popup menu whose items are checked next.
        Host.withText(host.activity.getBrowserView(), "⋯").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 7 is the share-to-square entry; its title is checked before it is clicked.
        assertEquals("分享到广场", menu.getMenu().findItem(7).getTitle().toString());
        // Robolectric's shadow exposes the menu's click listener, so the click is invoked
        // directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(7));
        host.idle();
        JSONObject detail = captured("native_share_to_square").getJSONObject(0);
        assertEquals("ai", detail.getString("role"));
        // messageContent joins the title and the url with a newline.
        assertEquals("dolphin_百科\n" + url, detail.getString("messageContent"));
        assertEquals(url, detail.getString("url"));
        assertEquals("dolphin_百科", detail.getString("title"));
    }

    @Test
    public void backClosesAVisibleBrowserFirstAndATapOutsideTheInputHidesTheKeyboard() {
        host.activity.getBrowserView().show();
        // With the browser visible, back only hides it, and the activity does not finish.
        host.activity.onBackPressed();
        host.idle();
        assertEquals(View.GONE, host.activity.getBrowserView().getVisibility());
        assertFalse(host.activity.isFinishing());

        EditText input = new EditText(host.activity);
        ((android.view.ViewGroup) host.activity.findViewById(android.R.id.content)).addView(input);
        host.idle();
        input.requestFocus();
        // The focused view is set by hand, so the activity's touch handling sees the input as
        // focused.
        shadowOf(host.activity).setCurrentFocus(input); // Robolectric's activity does not follow the window's focus
        InputMethodManager imm = (InputMethodManager) host.activity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        int[] at = new int[2];
        input.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // A tap 10 px inside the input's top-left corner lands on the input, so the keyboard stays
        // up.
        host.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A tap 150 px past the input's right edge is outside it, so the keyboard is hidden.
        host.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + input.getWidth() + 150, at[1] + 10, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Now nothing is left to close, so back finishes the activity.
        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());

        // Android 12+ moves a root task to the back instead of finishing; back then closes the browser first again.
        shadowOf(host.activity).resetIsFinishing();
        // After resetIsFinishing the activity counts as live again, and a visible browser is again
        // closed before anything else.
        host.activity.getBrowserView().show();
        host.activity.onBackPressed();
        assertEquals(View.GONE, host.activity.getBrowserView().getVisibility());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void umamiReceivesLifecycleScreenAndToolErrorEvents() throws Exception {
        // Pausing and stopping, then restarting and resuming, should emit app-closed and then
        // app-opened.
        host.controller.pause().stop();
        host.controller.restart().start().resume();
        UmamiTracker.getInstance().trackScreenView("/chat", "Chat");
        // A cmdId that names no known tool gets a failure result and a tool_call_error event.
        JSONObject r = host.call("TinaEventPlugin", "executeToolCall", new JSObject().put("cmdId", "android_tool_missing-run"));
        assertFalse(r.getJSONObject("data").getBoolean("success"));

        JSONObject error = await(() -> event("tool_call_error"));
        JSONObject data = error.getJSONObject("payload").getJSONObject("data");
        // tool_type is the part of cmdId before the '-': "android_tool_missing-run" gives
        // "android_tool_missing".
        assertEquals("android_tool_missing", data.getString("tool_type"));
        assertEquals("tool_not_found", data.getString("error_type"));
        assertTrue(data.getString("anonymous_id").startsWith("android_anonymous_id_"));
        JSONObject closed = await(() -> event("app-closed"));
        // app-closed reports the fixed url android/index.
        assertEquals("android/index", closed.getJSONObject("payload").getString("url"));
        await(() -> event("app-opened"));
        JSONObject screen = await(() -> {
            // The scan holds the list's lock, as the helpers below do.
            synchronized (CoreRoutes.umamiEvents) {
                for (JSONObject e : CoreRoutes.umamiEvents) if ("/chat".equals(e.getJSONObject("payload").getString("url"))) return e;
            }
            return null;
        });
        // A screen view has no name in its payload, which keeps it apart from the named events
        // that the event helper matches.
        assertFalse(screen.getJSONObject("payload").has("name"));
    }

    @Test
    public void crashesAndBusinessErrorsAreUploadedWithTheToken() throws Exception {
        // The token set here should appear as "Bearer tok-1" on uploads; the finally block clears
        // it so later tests don't inherit it.
        GlobalInfoManager.getInstance().setCasdoorToken("tok-1");
        try {
            // An uncaught exception goes to the default handler chain that start-up installed; the handlers after
            // CrashReporter (the SDK's, then the platform's, which ends the process) come when the report is in.
            AtomicReference<JSONObject> atHandOver = new AtomicReference<>();
            // By the time this handler runs, the crash report must already be in feedbackReports,
            // so it takes a snapshot of it then; exceptions from the lookup are swallowed so the
            // handler chain goes on.
            Thread.UncaughtExceptionHandler next = (t, e) -> { try { atHandOver.set(report("android_native_crash")); } catch (Exception x) { } };
            app.crash.YusUncaughtExceptionHandler.listeners.add(0, next);
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            // The uncaught-exception handlers run on the dying thread, so join returns only after
            // they, and the snapshot, are done.
            crashing.start();
            crashing.join();
            // Removed so it cannot fire for crashes in later tests.
            app.crash.YusUncaughtExceptionHandler.listeners.remove(next);
            JSONObject crash = atHandOver.get();
            assertNotNull(crash);
            assertTrue(crash.getString("content").contains("IllegalStateException: boom"));
            assertEquals("Bearer tok-1", crash.getString("authorization"));
            // Crashes and business errors are posted to different paths, as the two path checks
            // show.
            assertEquals("/api/v1/feedback/submit", crash.getString("path"));

            NativeErrorReporter.getInstance().reportError("Push", "register", "token upload failed");
            JSONObject error = await(() -> report("android_native_business_error"));
            // The content takes the form "[module] action: message", built from the three
            // arguments in order.
            assertEquals("[Push] register: token upload failed", error.getString("content"));
            assertEquals("business_error", error.getJSONObject("metadata").getString("errorType"));
            assertTrue(error.getJSONObject("metadata").getBoolean("hasToken"));
            assertEquals("/gateway/emotionmind/api/v1/feedback/submit", error.getString("path"));
        } finally {
            GlobalInfoManager.getInstance().setCasdoorToken(null);
        }
    }

    @Test
    public void androidPermissionsAnswerThePageAndLocalStorageIsRead() throws Exception {
        // Each callback name becomes a global function that stores its argument in window.__cb
        // under that name, so answers can be read back per callback.
        host.js("window.__cb={};['mic-1','loc','locReq','settings'].forEach(function(n){window[n]=function(r){window.__cb[n]=r;};});true");
        // The trailing true gives the script a plain value to return.
        host.js("AndroidPermissions.checkMicrophonePermission('mic-1');AndroidPermissions.checkLocationPermission('loc');true");
        host.idle();
        JSONObject cb = new JSONObject(host.js("window.__cb"));
        assertEquals("microphone", cb.getJSONObject("mic-1").getString("permission"));
        assertFalse(cb.getJSONObject("mic-1").getBoolean("hasPermission"));
        assertFalse(cb.getJSONObject("loc").getBoolean("hasPermission"));

        host.js("AndroidPermissions.requestLocationPermission('locReq');true");
        // answerPermissions(false) denies the pending request, so locReq is called with granted
        // false.
        host.answerPermissions(false);
        cb = new JSONObject(host.js("window.__cb"));
        assertFalse(cb.getJSONObject("locReq").getBoolean("granted"));
        host.js("AndroidPermissions.requestLocationPermission('locReq');true");
        host.answerPermissions(true);
        cb = new JSONObject(host.js("window.__cb"));
        assertTrue(cb.getJSONObject("locReq").getBoolean("granted"));
        // After the grant, a fresh check reports hasPermission true.
        host.js("AndroidPermissions.checkLocationPermission('loc');true");
        host.idle();
        assertTrue(new JSONObject(host.js("window.__cb")).getJSONObject("loc").getBoolean("hasPermission"));

        host.js("AndroidPermissions.openAppSettings('settings');true");
        host.idle();
        // openAppSettings starts the app details screen for the app's package,
        // "package:tina.chat".
        Intent settings = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:tina.chat", settings.getDataString());
        assertTrue(new JSONObject(host.js("window.__cb")).getJSONObject("settings").getBoolean("success"));

        host.js("localStorage.setItem('casdoor_token','tok-9');true");
        AtomicReference<String> token = new AtomicReference<>();
        AtomicBoolean ok = new AtomicBoolean();
        WebViewJSInjector.getCasdoorToken((value, success) -> { token.set(value); ok.set(success); });
        host.idle();
        // The value arrives JSON-encoded, so the string keeps its quotes: "\"tok-9\"".
        assertEquals("\"tok-9\"", token.get());
        assertTrue(ok.get());
        AtomicReference<String> storage = new AtomicReference<>();
        WebViewJSInjector.getWebLocalStorage((value, success) -> storage.set(success ? value : null));
        host.idle();
        // The storage dump is a JSON string whose content is itself JSON; wrapping it in brackets
        // parses the outer string, and the inner object then yields casdoor_token.
        assertEquals("tok-9", new JSONObject(new JSONArray("[" + storage.get() + "]").getString(0)).getString("casdoor_token"));
    }

    @Test
    public void tinaEventPluginServesThePage() throws Exception {
        // With no user token stored, onUserLogin fails with a message instead of data.
        assertEquals("Token不能为空", message(host.call("TinaEventPlugin", "onUserLogin", null)));
        AuthPreferencesManager.getInstance(host.activity).setUserToken("tok-login");
        assertTrue(data(host.call("TinaEventPlugin", "onUserLogin", null)).getBoolean("success"));
        // A login with a token opens one gateway connection, whose login carries the token as a
        // Bearer header.
        await(() -> CoreRoutes.connected() == 1 ? true : null);
        assertEquals("Bearer tok-login", CoreRoutes.gatewayLogins.get(0));

        assertEquals("cn", data(host.call("TinaEventPlugin", "getCurrentChannel", null)).getString("channel"));
        assertTrue(data(host.call("TinaEventPlugin", "setFirstInConversation", new JSObject().put("value", true))).getBoolean("value"));
        assertTrue(AuthPreferencesManager.getInstance(host.activity).getFirstInConversation());
        // An empty cmdId is rejected before any tool lookup.
        assertEquals("命令ID不能为空", message(host.call("TinaEventPlugin", "executeToolCall", new JSObject())));

        JSONObject asked = host.call("TinaEventPlugin", "requestNotificationPermission", null);
        assertTrue(data(asked).getBoolean("success"));
        host.answerPermissions(true);
        // 0 is PackageManager.PERMISSION_GRANTED.
        assertTrue(host.activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == 0);

        GlobalInfoManager.getInstance().setPhoneNumber("13800000000");
        assertTrue(data(host.call("TinaEventPlugin", "onUserLogout", null)).getBoolean("success"));
        // Logout clears the stored phone number to an empty string and closes the gateway.
        assertEquals("", GlobalInfoManager.getInstance().getPhoneNumber());
        await(() -> CoreRoutes.connected() == 0 ? true : null);
    }

    @Test
    public void gatewayCommandsRunAsToolCallsWithHeartbeatsAndReconnects() throws Exception {
        AuthPreferencesManager.getInstance(host.activity).setUserToken("tok-ws");
        host.call("TinaEventPlugin", "onUserLogin", null);
        await(() -> CoreRoutes.connected() == 1 ? true : null);

        // With the single connection open, sendCommand returns 1.
        assertEquals(1, CoreRoutes.sendCommand("android_tool_system_info-get_os_version", "request", ""));
        CoreRoutes.sendCommand("nodash", "request", ""); // commands without '-' are not tool calls
        // Only one response is expected, and it is for the dashed command.
        JSONObject answer = await(() -> gatewayMessage("response"));
        assertEquals("android_tool_system_info-get_os_version", answer.getString("cmd_id"));
        assertTrue(new JSONObject(answer.getString("content")).getBoolean("success"));

        // Fifteen seconds of looper time is enough to trigger a heartbeat ping.
        host.idleFor(Duration.ofSeconds(15));
        JSONObject ping = await(() -> gatewayMessage("ping"));
        assertEquals("heartbeat", ping.getString("cmd_id"));

        // The server side drops the connection, and the app has to log in again on its own.
        CoreRoutes.closeGateway();
        await(() -> {
            // Each poll moves the looper on a second, so a delayed reconnect can come due.
            host.idleFor(Duration.ofSeconds(1));
            return CoreRoutes.gatewayLogins.size() == 2 && CoreRoutes.connected() == 1 ? true : null;
        });
        assertEquals("Bearer tok-ws", CoreRoutes.gatewayLogins.get(1));
        // The token must never appear in WebSocketManager's log lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebSocketManager")) assertFalse(item.msg, item.msg.contains("tok-ws"));
        int responses = 0;
        synchronized (CoreRoutes.gatewayMessages) {
            for (JSONObject m : CoreRoutes.gatewayMessages) if ("response".equals(m.getString("type"))) responses++;
        }
        // Exactly one response shows that "nodash" got none.
        assertEquals(1, responses);
    }

    @Test
    public void splashBuildsItsViewAndCompletes() {
        SplashFragment splash = new SplashFragment();
        AtomicBoolean done = new AtomicBoolean();
        splash.setOnSplashCompleteListener(() -> done.set(true));
        // commitNow attaches the fragment at once, so its view exists right after.
        host.activity.getFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();
        assertTrue(splash.getView() != null);
        splash.completeSplash();
        // The completion listener fires only after the looper idles.
        host.idle();
        assertTrue(done.get());
        assertNotNull(Host.withText(splash.getView(), "启动完成"));
    }

    // ---- helpers ----

    private void capture(String event) {
        // The listener pushes each event's detail into window.__ev under the event name, starting
        // from an empty array.
        host.js("window.__ev=window.__ev||{};window.__ev['" + event + "']=[];window.addEventListener('" + event
                + "',function(e){window.__ev['" + event + "'].push(e.detail);});true");
    }

    private JSONArray captured(String event) throws Exception {
        // Idling first lets posted events dispatch before the array is read.
        host.idle();
        return new JSONArray(host.js("window.__ev['" + event + "']"));
    }

    private File write(String name, String content) throws Exception {
        File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static JSONObject data(JSONObject result) throws Exception {
        // Asserts success, with the whole result as the failure message, before returning data.
        assertTrue(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("data");
    }

    private static String message(JSONObject result) throws Exception {
        assertFalse(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("error").getString("message");
    }

    private static JSONObject event(String name) throws Exception {
        synchronized (CoreRoutes.umamiEvents) {
            // optString returns an empty string for entries with no name, so they never match.
            for (JSONObject e : CoreRoutes.umamiEvents) if (name.equals(e.getJSONObject("payload").optString("name"))) return e;
        }
        return null;
    }

    private static JSONObject report(String type) throws Exception {
        synchronized (CoreRoutes.feedbackReports) {
            for (JSONObject r : CoreRoutes.feedbackReports) if (type.equals(r.getString("type"))) return r;
        }
        return null;
    }

    private static JSONObject gatewayMessage(String type) throws Exception {
        synchronized (CoreRoutes.gatewayMessages) {
            for (JSONObject m : CoreRoutes.gatewayMessages) if (type.equals(m.getString("type"))) return m;
        }
        return null;
    }

    private <T> T await(Host.Probe<T> probe) {
        // Waits up to 20 seconds for the probe to return non-null.
        return host.waitFor(20_000, probe, "the probe");
    }
}
