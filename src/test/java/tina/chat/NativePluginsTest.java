/*
 * Drives the app's native plugins the way the web UI does: plugin calls by name with JSObject
 * arguments through Host, page listeners whose events are read back with host.events, and
 * JavaScript run in the page with host.js. Each test gets a fresh Host and the local HTTP server's
 * base URL from setUp. tearDown clears the microphone source and closes the host unless the test
 * already closed it, which the closed flag records. The helpers unwrap the {success, data} and
 * {success:false, error} answers and poll for events, so assertions wait on asynchronous plugin
 * work.
 */
package tina.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.getcapacitor.JSObject;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import tina.chat.browser.MultiWebViewContainer;
import tina.stand.AsrRoutes;
import tina.stand.Host;
import tina.stand.MediaStoreStandIn;
import tina.stand.StandIn;

/** The input bar and its picker, NativeWebView, NativeView, MultiWebView and FunASR, each called as the web UI does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativePluginsTest {
    private static final String INPUT = "NativeInputPlugin";
    private Host host;
    private Application app;
    /**
     * Base URL of the local server from StandIn.start(); page and websocket URLs are built from
     * it.
     */
    private String server;
    /**
     * Set by tests that close the host themselves, so tearDown does not close it a second time.
     */
    private boolean closed;

    @Before
    public void setUp() {
        host = Host.startQuiet();
        server = StandIn.start();
        app = host.activity.getApplication();
    }

    @After
    public void tearDown() {
        // The audio source provider is static in ShadowAudioRecord, so the ASR test's sine source
        // would otherwise stay in place for later tests.
        ShadowAudioRecord.clearSource();
        if (!closed) host.close();
    }

    @Test
    public void inputBarAnswersTheWebUiAndSendsItsEvents() throws Exception {
        // Listeners are registered before the first call so that no event fired by the steps below
        // is missed.
        for (String e : new String[] {"input_text_changed", "input_send_clicked", "voice_mode_toggle", "voice_record_start", "voice_record_end", "input_height_changed"}) {
            host.listen(INPUT, e);
        }
        assertEquals("原生输入框显示成功", message(host.call(INPUT, "showNativeInput", new JSObject())));
        NativeInputView bar = bar();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Elevation 1000 keeps the bar drawn above the page's other views.
        assertEquals(1000f, bar.getElevation(), 0f);

        View record = bar.findViewById(R.id.btn_voice_record);
        // A press at time 0 and a release at time 10 on the same point is one hold of the record
        // button, which gives exactly one voice_record_start and one voice_record_end (checked
        // below).
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // The bar opens in voice mode here: one toggle switches to the text field, and the single
        // voice_mode_toggle event carries isVoiceMode false.
        bar.findViewById(R.id.btn_voice_keyboard_toggle).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.text_input_container).getVisibility());

        // The surrounding spaces are kept by getInputText, while the send event below carries the
        // trimmed "你好".
        assertEquals("设置输入框文本成功", message(host.call(INPUT, "setInputText", new JSObject().put("text", "  你好 "))));
        assertEquals("  你好 ", data(host.call(INPUT, "getInputText", new JSObject())).getString("text"));
        // Text alone does not show the send button; it stays gone until setSendButtonEnabled turns
        // it on.
        assertEquals(View.GONE, bar.findViewById(R.id.btn_send).getVisibility());
        host.call(INPUT, "setSendButtonEnabled", new JSObject().put("enabled", true));
        View send = bar.findViewById(R.id.btn_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // Runs the main-thread work the click posted, so the field is already cleared when it is
        // read back.
        host.idle();
        assertEquals("", data(host.call(INPUT, "getInputText", new JSObject())).getString("text"));

        assertEquals("你好", waitEvent(INPUT, "input_send_clicked").getString("text"));
        JSONObject typed = host.events(INPUT, "input_text_changed").get(0);
        assertEquals("  你好 ", typed.getString("text"));
        // The length counts the spaces too: two leading, two characters and one trailing make 5.
        assertEquals(5, typed.getInt("length"));
        assertFalse(host.events(INPUT, "voice_mode_toggle").get(0).getBoolean("isVoiceMode"));
        assertEquals(1, host.events(INPUT, "voice_record_start").size());
        assertEquals(1, host.events(INPUT, "voice_record_end").size());
        // The height is reported after layout, so the test waits for the event and compares it
        // with the bar's measured height.
        assertEquals(bar.getHeight(), waitEvent(INPUT, "input_height_changed").getInt("height"));

        assertEquals("原生输入框可见性设置成功", message(host.call(INPUT, "setNativeInputVisibility", new JSObject().put("visible", false))));
        assertEquals(View.GONE, bar.getVisibility());
        host.call(INPUT, "setNativeInputVisibility", new JSObject().put("visible", true));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Destroying the activity hides the bar; closed keeps tearDown from closing the host
        // again.
        host.close();
        closed = true;
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void hiddenAndPermanentlyDisabledBarStaysAway() throws Exception {
        // Before the bar was ever shown the call still succeeds, but its message says the
        // visibility cannot be set.
        assertEquals("原生输入框未显示，无法设置可见性",
                message(host.call(INPUT, "setNativeInputVisibility", new JSObject().put("visible", true))));
        // initialText fills the field when the bar is first created.
        host.call(INPUT, "showNativeInput", new JSObject().put("initialText", "草稿"));
        assertEquals("草稿", data(host.call(INPUT, "getInputText", new JSObject())).getString("text"));
        // A second show while the bar is up is answered with an "already shown" message.
        assertEquals("原生输入框已经显示", message(host.call(INPUT, "showNativeInput", new JSObject())));
        assertEquals("原生输入框隐藏成功", message(host.call(INPUT, "hideNativeInput", new JSObject())));
        assertEquals(View.GONE, bar().getVisibility());
        // Hiding keeps the typed draft, so it is still there for the next show.
        assertEquals("草稿", data(host.call(INPUT, "getInputText", new JSObject())).getString("text"));

        host.call(INPUT, "showNativeInput", new JSObject());
        assertEquals("已永久禁用原生输入框", message(host.call(INPUT, "disableNativeInputPermanently", new JSObject())));
        // Once disabled permanently, show is refused with a message and the bar stays gone.
        assertEquals("原生输入框已永久禁用", message(host.call(INPUT, "showNativeInput", new JSObject())));
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void pictureSelectorSendsTheCompressedAndTheSmallImage() throws Exception {
        // Installs the media provider that storeImage writes to and read reads from.
        MediaStoreStandIn.install();
        // With the permission already granted the plugin starts the picker without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A large image of random pixels goes through compression, while a small PNG is passed
        // through unchanged, as the assertions below check.
        Uri large = storeImage(2600, 1800, Bitmap.CompressFormat.JPEG);
        Uri small = storeImage(64, 48, Bitmap.CompressFormat.PNG);
        byte[] smallBytes = read(small);
        host.listen(INPUT, "image_selected");

        assertEquals("原生图片选择器已启动", message(host.call(INPUT, "openPictureSelector", new JSObject())));
        // The plugin starts the picker activity; building it from that intent and running setup
        // makes it launch the system photo picker for a result.
        Activity picker = Robolectric.buildActivity(com.luck.picture.lib.basic.PickerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals(9, pick.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // Items are added large first, then small, and the images array reports them in that
        // order.
        ClipData picked = ClipData.newRawUri("", large);
        picked.addItem(new ClipData.Item(small));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, result);

        JSONObject selected = waitEvent(INPUT, "image_selected");
        assertTrue(selected.getBoolean("success"));
        assertEquals(2, selected.getInt("total"));
        JSONArray images = selected.getJSONArray("images");
        JSONObject first = images.getJSONObject(0);
        // Width and height report the original 2600×1800 even though the base64 image is the
        // smaller compressed one.
        assertEquals(2600, first.getInt("width"));
        assertEquals(1800, first.getInt("height"));
        assertEquals("image/jpeg", first.getString("mimeType"));
        assertTrue(first.getString("path").contains("luban_disk_cache"));
        Bitmap compressed = decodeDataUrl(first.getString("base64"));
        assertTrue(compressed.getWidth() < 2600 && compressed.getHeight() < 1800);
        JSONObject second = images.getJSONObject(1);
        assertEquals(small.toString(), second.getString("path"));
        assertEquals(smallBytes.length, second.getLong("size"));
        assertEquals("image/png", second.getString("mimeType"));
        // After the "data:image/png;base64," prefix is removed, the payload equals the stored file
        // byte for byte, which shows the small image was not recompressed.
        assertArrayEquals(smallBytes, Base64.decode(second.getString("base64").substring("data:image/png;base64,".length()), Base64.DEFAULT));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pictureSelectorReportsDenialWithTheSettingsDialogAndCancel() throws Exception {
        host.listen(INPUT, "image_selected");
        host.call(INPUT, "showNativeInput", new JSObject());
        // The bar's add button opens the same picker flow as openPictureSelector.
        bar().findViewById(R.id.btn_add).performClick();
        // Denying the request reports failure to the page and also opens the dialog that points to
        // the app settings.
        host.answerPermissions(false);
        JSONObject denied = waitEvent(INPUT, "image_selected");
        assertFalse(denied.getBoolean("success"));
        assertEquals("相册权限被拒绝", denied.getString("error"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) settings = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:tina.chat", settings.getDataString());

        // With the permission granted, the second open goes straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        host.call(INPUT, "openPictureSelector", new JSObject());
        Activity picker = Robolectric.buildActivity(com.luck.picture.lib.basic.PickerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // The first image_selected event is the denial, so the cancel is the second.
        JSONObject cancelled = waitEvents(INPUT, "image_selected", 2).get(1);
        assertFalse(cancelled.getBoolean("success"));
        assertEquals("用户取消选择", cancelled.getString("error"));
    }

    @Test
    public void nativeWebViewShowsThePageRunsScriptsAndSendsItsEvents() throws Exception {
        String url = server + "/item/dolphin";
        host.listen("NativeWebView", "onPageFinished");
        host.listen("NativeWebView", "onFullscreen");
        JSONObject shown = host.call("NativeWebView", "showWebView", new JSObject().put("url", url).put("title", "百科"));
        assertTrue(data(shown).getBoolean("success"));
        // The probe returns true or null, and null keeps waiting; only onPageFinished for this
        // page's URL counts.
        host.waitFor(() -> host.events("NativeWebView", "onPageFinished").stream().anyMatch(e -> url.equals(e.optString("url"))) ? true : null, "the page finished");
        assertEquals(View.VISIBLE, host.activity.getBrowserView().getVisibility());
        assertTrue(data(host.call("NativeWebView", "isVisible", new JSObject())).getBoolean("visible"));

        assertEquals("dolphin_百科", data(host.call("NativeWebView", "executeJavaScript", new JSObject().put("code", "document.title"))).getString("result"));
        assertTrue(data(host.call("NativeWebView", "getPageText", new JSObject())).getString("text").contains("dolphin是本词条的正文。"));
        host.call("NativeWebView", "enterFullscreen", new JSObject());
        waitEvent("NativeWebView", "onFullscreen");

        host.call("NativeWebView", "hideWebView", new JSObject());
        assertEquals(View.GONE, host.activity.getBrowserView().getVisibility());
        // Once hidden, executeJavaScript fails with an error; a missing code or url argument fails
        // the same way.
        assertEquals("WebView未显示", error(host.call("NativeWebView", "executeJavaScript", new JSObject().put("code", "1"))));
        assertEquals("JavaScript代码不能为空", error(host.call("NativeWebView", "executeJavaScript", new JSObject())));
        assertEquals("URL不能为空", error(host.call("NativeWebView", "showWebView", new JSObject())));

        // Called with no argument, the plugin creates an id with the android_anonymous_id_ prefix
        // and stores it in the tina_umami preferences under anonymous_id.
        String id = data(host.call("NativeWebView", "setNativeAnonymousId", new JSObject())).getString("anonymous_id");
        assertTrue(id.startsWith("android_anonymous_id_"));
        assertEquals(id, app.getSharedPreferences("tina_umami", 0).getString("anonymous_id", null));
    }

    @Test
    public void nativeViewShowsPlacesAndHidesTheSearchBrowser() throws Exception {
        View search = host.activity.getBrowserViewForSearch();
        host.call("NativeView", "initView", new JSObject());
        // The plugin posts its view changes to the main thread, so each call is followed by idle
        // before the view is checked.
        host.idle();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Values are in dp and are converted with the display density: at density 2, width 200
        // becomes 400 px and y 20 becomes a 40 px top margin.
        host.call("NativeView", "updatePosition", new JSObject().put("x", 10).put("y", 20).put("width", 200).put("height", 150));
        host.idle();
        float density = app.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) search.getLayoutParams();
        assertEquals(Math.round(200 * density), lp.width);
        assertEquals(Math.round(150 * density), lp.height);
        assertEquals(Math.round(20 * density), lp.topMargin);
        host.call("NativeView", "destroyView", new JSObject());
        host.idle();
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void multiWebViewShowsPlacesAndHidesTheContainer() throws Exception {
        // The container is static on the plugin and stays hidden until initView.
        MultiWebViewContainer container = MultiWebViewPlugin.getContainer();
        assertEquals(View.GONE, container.getVisibility());
        // Unlike NativeView these changes are checked with no idle, so the plugin applies them
        // during the call.
        host.call("MultiWebView", "initView", new JSObject());
        assertEquals(View.VISIBLE, container.getVisibility());
        host.call("MultiWebView", "updatePosition", new JSObject().put("x", 0).put("y", 40).put("width", 300).put("height", 120));
        float density = app.getResources().getDisplayMetrics().density;
        // Height 120 dp becomes round(120 × density) px, for example 180 px at density 1.5.
        assertEquals(Math.round(120 * density), container.getLayoutParams().height);
        host.call("MultiWebView", "destroyView", new JSObject());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void funAsrStreamsTheMicrophoneAndHandsBackTheServerResults() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The sample index lives across reads, so consecutive buffers continue one unbroken sine
        // wave.
        long[] sample = {0};
        // Set when any read finds the recorder no longer initialized, that is, released while a
        // read was in progress.
        boolean[] releasedInRead = {false};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping 20 ms per read paces the reads so that audio arrives over time
                    // rather than all at once.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                releasedInRead[0] |= record.getState() != AudioRecord.STATE_INITIALIZED;
                // Writes 16-bit little-endian samples, low byte first; i + 1 < size leaves a
                // trailing odd byte untouched.
                for (int i = 0; i + 1 < size; i += 2) {
                    // A 440 Hz sine sampled at 16 kHz with amplitude 8000; its RMS is 8000 / 32768
                    // / √2 ≈ 0.173, the level checked at the end.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (sample[0]++) / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
        // Results from the callback names 'cb' and 'asr-cb' and from the result callback go into
        // window.log, status changes are logged as "status:" text, and the audio callback keeps
        // the latest wave levels in window.wave.
        host.js("window.log=[];window.cb=window['asr-cb']=function(r){log.push(r)};"
                + "window.androidFunASRStatusCallback=function(s){log.push('status:'+s)};"
                + "window.androidFunASRResultCallback=function(r){log.push(r)};"
                + "window.androidFunASRAudioDataCallback=function(a){window.wave=a};");
        String ws = server.replace("http://", "ws://") + "/asr";

        host.js("AndroidFunASR.connect(" + JSONObject.quote(ws) + ",'cb')");
        host.waitFor(() -> log().toString().contains("status:connected") ? true : null, "connected");
        host.js("AndroidFunASR.startRecording('海豚','cb')");
        host.waitFor(() -> log().toString().contains("2pass-online") ? true : null, "an online result");
        // The page receives the wave levels as an array of 15 values.
        host.waitFor(() -> jsArray("window.wave || []").length() == 15 ? true : null, "the wave levels");
        host.js("AndroidFunASR.stopRecording('cb')");
        host.waitFor(() -> log().toString().contains("\"is_final\":true") ? true : null, "the final result");
        host.js("AndroidFunASR.disconnect('asr-cb')");
        host.waitFor(() -> log().toString().contains("status:disconnected") ? true : null, "disconnected");

        // Keeps the last result that has is_final set, which holds the server's count of the audio
        // it received.
        JSONArray log = log();
        JSONObject last = null;
        for (int i = 0; i < log.length(); i++) {
            JSONObject o = log.optJSONObject(i);
            if (o != null && o.optBoolean("is_final")) last = o;
        }
        // Total bytes of all binary frames the server received; the final result cannot report
        // more than that.
        int sent = 0;
        for (int size : AsrRoutes.frames) sent += size;
        assertTrue(last.getInt("bytes") > 0 && last.getInt("bytes") <= sent);
        // Each frame is 1920 bytes, that is 960 16-bit samples or 60 ms at 16 kHz.
        assertEquals(last.getInt("frames") * 1920, last.getInt("bytes"));
        assertEquals("海豚", last.getString("hotwords"));
        assertEquals(8000 / 32768.0 / Math.sqrt(2), last.getDouble("rms"), 0.01);
        // The server's first command is start and its last is stop, so stopRecording finishes the
        // take before disconnect.
        assertEquals("start", AsrRoutes.commands.get(0).getString("command"));
        assertEquals("stop", AsrRoutes.commands.get(AsrRoutes.commands.size() - 1).getString("command"));
        assertTrue(log.toString().contains("\"message\":\"已断开连接\""));
        // The recorder was never released while a read was still running.
        assertFalse("recorder released during a read", releasedInRead[0]);

        // A connection dropped during a take stops the take.
        MockWebServer dropping = new MockWebServer();
        // This server cancels the socket on the first audio frame, so the connection drops in the
        // middle of a take.
        dropping.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, ByteString audio) {
                socket.cancel();
            }
        }));
        // The log is cleared so that only this connection's statuses are matched.
        host.js("window.log=[]; AndroidFunASR.connect(" + JSONObject.quote(dropping.url("/asr").toString().replace("http://", "ws://")) + ",'cb')");
        host.waitFor(() -> log().toString().contains("status:connected") ? true : null, "connected to the dropping server");
        host.js("AndroidFunASR.startRecording('','cb')");
        host.waitFor(() -> log().toString().contains("status:stopped") ? true : null, "the take stopped");
        dropping.shutdown();

        // A take still running when the activity is destroyed sends no more audio, and its connection is closed.
        host.js("window.log=[]; AndroidFunASR.connect(" + JSONObject.quote(ws) + ",'cb')");
        host.waitFor(() -> log().toString().contains("status:connected") ? true : null, "connected again");
        // Frame and close counts taken before the take, so later checks see only this take's
        // traffic.
        int before = AsrRoutes.frames.size();
        int closes = AsrRoutes.closes.size();
        host.js("AndroidFunASR.startRecording('','cb')");
        host.waitFor(() -> AsrRoutes.frames.size() > before ? true : null, "audio frames");
        host.close();
        closed = true;
        // 300 ms lets a frame already on its way arrive; after that, 1500 ms more must bring no
        // new frame.
        host.pass(Duration.ofMillis(300));
        int atClose = AsrRoutes.frames.size();
        host.pass(Duration.ofMillis(1500));
        assertEquals(atClose, AsrRoutes.frames.size());
        host.waitFor(() -> AsrRoutes.closes.size() > closes ? true : null, "the connection closed");
    }

    private JSONArray log() throws Exception {
        return jsArray("window.log");
    }

    /**
     * host.js returns the value encoded as JSON, and the value is JSON.stringify's string, so
     * wrapping it in [ ] and reading element 0 unquotes it once before it is parsed as an array.
     */
    private JSONArray jsArray(String expression) throws Exception {
        String json = host.js("JSON.stringify(" + expression + ")");
        return new JSONArray(new JSONArray("[" + json + "]").getString(0));
    }

    private NativeInputView bar() {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The bar is found by its tag under the activity's content view.
        return (NativeInputView) content.findViewWithTag("native_input_container");
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        // The whole answer is the failure message, so a refused call shows what the plugin said.
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    private static String message(JSONObject answer) throws Exception {
        return data(answer).getString("message");
    }

    private static String error(JSONObject answer) throws Exception {
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    private JSONObject waitEvent(String plugin, String event) {
        return waitEvents(plugin, event, 1).get(0);
    }

    /**
     * Waits until at least count events have arrived and returns all of them, the earlier ones
     * included.
     */
    private List<JSONObject> waitEvents(String plugin, String event, int count) {
        host.waitFor(() -> host.events(plugin, event).size() >= count ? true : null, event);
        return host.events(plugin, event);
    }

    /** An image of random pixels (so it does not shrink much) stored in the media provider with its MIME type. */
    private Uri storeImage(int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // Seeding with the width gives the same pixels every time for a given size.
        Random random = new Random(width);
        // Random opaque colours compress poorly, so the large image is still big enough after
        // encoding to need compression.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ContentValues values = new ContentValues();
        // The MIME type comes from the format name: JPEG gives image/jpeg, PNG gives image/png.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + format.name().toLowerCase());
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(format, 90, out);
        }
        return uri;
    }

    private byte[] read(Uri uri) throws Exception {
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static Bitmap decodeDataUrl(String dataUrl) {
        // The base64 payload is everything after the first comma of the data URL.
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
