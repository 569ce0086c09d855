/*
 * Exercises the share, image share, camera and photo browser plugins by calling them through the
 * bridge that Host runs, and checks what reaches Android: started intents, toasts, dialogs,
 * MediaStore rows and image sizes. setUp starts the host, then the StandIn HTTP server, whose
 * /media/ paths the tests expect to serve images of the size in the name and 404 for others, and
 * registers a back and a front camera. Tests use call for methods that resolve at once, and post
 * with answerPermissions and result for methods that wait on a permission prompt. Started intents
 * are read through nextStarted, and images are checked by decoding only their bounds.
 */
package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.getcapacitor.JSObject;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import tina.stand.Host;
import tina.stand.MediaStoreStandIn;
import tina.stand.StandIn;

/** Share, image share, camera and photo browser, each called through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaPluginsTest {
    /**
     * Started fresh for each test and closed in tearDown, so permissions, started intents and
     * listeners do not leak between tests.
     */
    private Host host;
    private Application app;
    /**
     * Base URL returned by StandIn.start; each remote image the tests use is this plus a /media/
     * path.
     */
    private String server;

    @Before
    public void setUp() {
        host = Host.startQuiet();
        server = StandIn.start();
        app = host.activity.getApplication();
        // Camera "0" faces back and "1" faces front, so the custom camera screen can bind either
        // lens; cameraFlashLensBackAndClose later removes "1" to test switching without a front
        // camera.
        ShadowCameraManager cameras = shadowOf(app.getSystemService(CameraManager.class));
        cameras.addCamera("0", lens(CameraCharacteristics.LENS_FACING_BACK));
        cameras.addCamera("1", lens(CameraCharacteristics.LENS_FACING_FRONT));
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void shareLaunchesWeChatWithTheDownloadedImageAndTheTimelineWithALocalOne() throws Exception {
        // Both WeChat activities get a SEND filter for images and text, so the plugin finds them
        // when it targets the friend and timeline screens directly.
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

        JSONObject r = host.call("SharePlugin", "share", new JSObject().put("text", "看看").put("url", "https://a.example/x")
                .put("imageUri", server + "/media/64x48.jpg").put("shareType", "WeChat"));
        assertEquals("已直接调起微信好友（文本+图片）分享", r.getJSONObject("data").getString("message"));
        Intent sent = nextStarted();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), sent.getComponent());
        // Text and url reach WeChat as one extra, joined by a newline.
        assertEquals("看看\nhttps://a.example/x", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertSharedImage(sent.getParcelableExtra(Intent.EXTRA_STREAM), 64, 48);
        assertEquals(1, new File(app.getCacheDir(), "share_cache").listFiles().length);

        // A local image must open, and some app must view images (this app's own VIEW filter).
        MediaStoreStandIn.install();
        // The stored row gives a content URI that opens, which the plugin treats as a local image.
        String local = storeImage(64, 48, 100).toString();
        r = host.call("SharePlugin", "share", new JSObject().put("text", "朋友圈").put("imageUri", local).put("shareType", "wechatTimeline"));
        assertEquals("已直接调起微信朋友圈（文本+图片）分享", r.getJSONObject("data").getString("message"));
        sent = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        // Unlike the downloaded image, the local content URI is sent unchanged rather than copied
        // into the cache.
        assertEquals(Uri.parse(local), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // For the timeline the text also travels under the "Kdescription" extra.
        assertEquals("朋友圈", sent.getStringExtra("Kdescription"));
    }

    @Test
    public void shareRejectsBadInputAndMissingApps() throws Exception {
        // No text, url or imageUri gives the empty-content error even though shareType is set; the
        // next call has text but no shareType.
        assertEquals("分享内容不能为空，请传入文本（text/url）或图片（imageUri）", error(host.call("SharePlugin", "share", new JSObject().put("shareType", "qq"))));
        assertEquals("请指定分享类型（wechat/wechatTimeline/qq）", error(host.call("SharePlugin", "share", new JSObject().put("text", "t"))));
        assertEquals("图片处理失败：图片下载失败，响应码：404",
                error(host.call("SharePlugin", "share", new JSObject().put("imageUri", server + "/media/none.jpg").put("shareType", "qq"))));
        // An ftp URI is neither downloaded nor opened as a local image, so the call fails with the
        // invalid-local-URI message.
        assertEquals("本地图片Uri无效或无法访问",
                error(host.call("SharePlugin", "share", new JSObject().put("imageUri", "ftp://h/x.jpg").put("shareType", "qq"))));

        // Not installed: the install page is opened when one is given, and the call still names the app.
        assertEquals("未安装QQ（包名：com.tencent.mobileqq）",
                error(host.call("SharePlugin", "share", new JSObject().put("text", "t").put("shareType", "qq").put("installUrl", "https://qq-install.example/"))));
        // With installUrl given, the failed call still opens that URL with ACTION_VIEW.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("https://qq-install.example/"), install.getData());
        assertEquals("未安装微信好友（包名：com.tencent.mm）",
                error(host.call("SharePlugin", "share", new JSObject().put("text", "t").put("shareType", "wechat"))));
        host.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void imageShareSendsADataUrlOrAWebImageThroughTheShareSheet() throws Exception {
        // A 30x20 PNG is encoded into a data URL here, so this share needs no server.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        JSONObject r = host.call("ImageSharePlugin", "share", new JSObject().put("imageUri", dataUrl));
        assertTrue(r.getJSONObject("data").getBoolean("success"));
        // ImageSharePlugin goes through the system chooser, so sentStream unwraps the inner SEND
        // intent before its image is checked.
        assertSharedImage(sentStream(nextStarted()), 30, 20);

        host.call("ImageSharePlugin", "share", new JSObject().put("imageUri", server + "/media/40x30.jpg"));
        assertSharedImage(sentStream(nextStarted()), 40, 30);

        assertEquals("分享图片不能为空，请传入 imageUri", error(host.call("ImageSharePlugin", "share", new JSObject())));
        assertEquals("图片处理失败：图片下载失败，响应码：404",
                error(host.call("ImageSharePlugin", "share", new JSObject().put("imageUri", server + "/media/gone.jpg"))));
    }

    @Test
    public void cameraPermissionsOpenCameraAndLatestPhoto() throws Exception {
        // Nothing is granted yet, so both permissions read as denied and getLatestPhoto resolves
        // with an empty object rather than failing.
        JSONObject r = host.call("CameraPlugin", "checkPermissions", new JSObject());
        assertEquals("denied", r.getJSONObject("data").getString("camera"));
        assertEquals("denied", r.getJSONObject("data").getString("photos"));
        assertEquals("{}", host.call("CameraPlugin", "getLatestPhoto", new JSObject()).getJSONObject("data").toString());

        // Denied: the call still resolves, and the settings dialog is shown.
        String open = host.post("CameraPlugin", "openCamera", new JSObject());
        host.answerPermissions(false);
        assertTrue(host.result(open).getBoolean("success"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Drains every remaining started intent; each must be a permission request, which shows
        // that a denial launches no camera screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.getAction());
        }

        // Granting both prompts turns both fields to granted, and later openCamera calls start the
        // camera screen with no prompt.
        String request = host.post("CameraPlugin", "requestPermissions", new JSObject());
        host.answerPermissions(true);
        JSONObject granted = host.result(request).getJSONObject("data");
        assertEquals("granted", granted.getString("camera"));
        assertEquals("granted", granted.getString("photos"));

        host.call("CameraPlugin", "openCamera", new JSObject());
        assertEquals(CustomCameraActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Two rows: 600x400 added at 200 s and 1000x500 added at 100 s; the newer one must win
        // whatever the insertion order.
        MediaStoreStandIn media = MediaStoreStandIn.install();
        storeImage(600, 400, 200);
        storeImage(1000, 500, 100);
        JSONObject latest = host.call("CameraPlugin", "getLatestPhoto", new JSObject().put("maxDimension", 300).put("quality", 80))
                .getJSONObject("data");
        assertEquals("1", latest.getString("identifier"));
        assertEquals("200000", latest.getString("creationDate"));
        assertDataUrlImage(latest.getString("data"), 300, 200);
        assertEquals(2, media.rows.size());

        // Android 12 and older hold gallery images under READ_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // With READ_MEDIA_IMAGES denied and only the older permission granted on SDK 32, both
        // getLatestPhoto and openCamera must still succeed.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("1", host.call("CameraPlugin", "getLatestPhoto", new JSObject()).getJSONObject("data").getString("identifier"));
        host.call("CameraPlugin", "openCamera", new JSObject());
        assertEquals(CustomCameraActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cameraScreenCapturesDownloadsSharesAndConfirmsAsThePhotoTakenEvent() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.install();
        // Granting up front lets openCamera start the camera screen without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers for photoTaken before the camera opens, so the event from the confirm click is
        // recorded.
        host.listen("CameraPlugin", "photoTaken");
        host.call("CameraPlugin", "openCamera", new JSObject());
        // The camera screen is built from the intent the plugin started, so it receives exactly
        // the extras the plugin set.
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, nextStarted()).setup().get();
        // Idling lets the camera binding finish before the capture button is pressed.
        host.idle();

        capture(camera);
        Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R_2.id.iv_preview)).getDrawable()).getBitmap();
        // The captured preview is expected at 640x480.
        assertEquals(640, shown.getWidth());
        assertEquals(480, shown.getHeight());

        camera.findViewById(R_2.id.btn_download).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The download click writes one row whose RELATIVE_PATH places the file under
        // Pictures/TinaChat.
        ContentValues saved = media.rows.get(0);
        assertEquals("Pictures/TinaChat", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFileImage(media.file(saved), 640, 480);

        camera.findViewById(R_2.id.btn_share).performClick();
        Uri shared = sentStream(nextStarted());
        // The shared shot is a FileProvider URI under /pictures/ with a JPEG_ file name, separate
        // from the gallery row.
        assertTrue(shared.getPath().startsWith("/pictures/JPEG_"));
        assertSharedImage(shared, 640, 480);

        camera.findViewById(R_2.id.btn_confirm).performClick();
        // Polls until at least one photoTaken event has arrived, then returns the list.
        List<JSONObject> events = host.waitFor(() -> {
            List<JSONObject> e = host.events("CameraPlugin", "photoTaken");
            return e.isEmpty() ? null : e;
        }, "the photo");
        // The event carries the shot as a JPEG data URL of the full 640x480 size, and confirming
        // finishes the screen.
        assertDataUrlImage(events.get(0).getString("imageData"), 640, 480);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraFlashLensBackAndClose() throws Exception {
        String open = host.post("CameraPlugin", "openCamera", new JSObject());
        // The prompts come in order: camera first, then photos; both must be answered before the
        // call resolves.
        host.answerPermissions(true); // the camera
        host.answerPermissions(true); // the photos
        assertTrue(host.result(open).getBoolean("success"));
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, nextStarted()).setup().get();
        host.idle();
        View flash = camera.findViewById(R_2.id.btn_flash);
        flash.performClick();
        // Tapping flash switches the button background to the flashlight-on drawable.
        assertEquals(R_2.drawable.camera_flashlight_on, shadowOf(flash.getBackground()).getCreatedFromResId());

        capture(camera);
        // Back while the preview shows only hides the preview overlay; the screen stays open.
        camera.onBackPressed();
        assertEquals(View.GONE, camera.findViewById(R_2.id.preview_overlay).getVisibility());
        assertFalse(camera.isFinishing());

        // The other lens is bound in place of the first: a shot still comes back.
        camera.findViewById(R_2.id.btn_switch_camera).performClick();
        host.idle();
        capture(camera);
        // Here the first back hides the preview and the second finishes the screen.
        camera.onBackPressed();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());

        host.call("CameraPlugin", "openCamera", new JSObject());
        CustomCameraActivity closed = Robolectric.buildActivity(CustomCameraActivity.class, nextStarted()).setup().get();
        // The close button finishes the screen without any capture.
        closed.findViewById(R_2.id.btn_close).performClick();
        assertTrue(closed.isFinishing());

        // Without a front camera, switching to it reports the failure and the screen stays.
        shadowOf(app.getSystemService(CameraManager.class)).removeCamera("1");
        host.call("CameraPlugin", "openCamera", new JSObject());
        CustomCameraActivity backOnly = Robolectric.buildActivity(CustomCameraActivity.class, nextStarted()).setup().get();
        backOnly.findViewById(R_2.id.btn_switch_camera).performClick();
        host.idle();
        assertEquals("相机启动失败", ShadowToast.getTextOfLatestToast());
        assertFalse(backOnly.isFinishing());
    }

    @Test
    public void photoBrowserShowsTheStartImageAndSavesSharesAndCloses() throws Exception {
        MediaStoreStandIn media = MediaStoreStandIn.install();
        // index 1 makes the 40x30 PNG the start page.
        JSONObject r = host.call("PhotoBrowserPlugin", "open",
                new JSObject().put("images", new JSONArray().put(server + "/media/80x60.jpg").put(server + "/media/40x30.png")).put("index", 1));
        assertTrue(r.getBoolean("success"));
        PhotoBrowserPlugin.PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserPlugin.PhotoBrowserActivity.class, nextStarted()).setup().get();
        ViewPager pager = browser.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // The test expects the pager's first child to be the start page; its image loads
        // asynchronously, so the next line polls until a drawable is set.
        ImageView page = (ImageView) pager.getChildAt(0);
        Bitmap shown = host.waitFor(() -> page.getDrawable() == null ? null : ((BitmapDrawable) page.getDrawable()).getBitmap(), "the image");
        assertEquals(40, shown.getWidth());

        // Save is asynchronous: the toast is awaited before the MediaStore row is read.
        browser.findViewById(R.id.saveButton).performClick();
        host.waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the saved toast");
        assertEquals("Pictures/TinaChat", media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertFileImage(media.file(media.rows.get(0)), 40, 30);

        browser.findViewById(R.id.shareButton).performClick();
        assertSharedImage(sentStream(nextStarted()), 40, 30);

        // Tapping the image closes the browser.
        page.performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void photoBrowserReportsFailedSaveAndShareAndRejectsAnEmptyList() throws Exception {
        // An empty images array is rejected before any screen opens.
        assertEquals("图片列表不能为空", error(host.call("PhotoBrowserPlugin", "open", new JSObject().put("images", new JSONArray()))));

        // The only image is a 404, so both save and share must report failure by toast.
        host.call("PhotoBrowserPlugin", "open", new JSObject().put("images", new JSONArray().put(server + "/media/gone.jpg")));
        PhotoBrowserPlugin.PhotoBrowserActivity browser = Robolectric.buildActivity(PhotoBrowserPlugin.PhotoBrowserActivity.class, nextStarted()).setup().get();
        browser.findViewById(R.id.saveButton).performClick();
        host.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the save failure toast");
        browser.findViewById(R.id.shareButton).performClick();
        host.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the share failure toast");

        Toolbar toolbar = browser.findViewById(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's children, which takes in its navigation
        // button, and expects the browser to finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(browser.isFinishing());
    }

    private static CameraCharacteristics lens(int facing) {
        // Only LENS_FACING is set; the rest keeps the shadow's defaults.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    private void install(String packageName, String... activities) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        send.addDataType("text/plain");
        for (String activity : activities) {
            pm.addActivityIfNotPresent(new ComponentName(packageName, activity));
            pm.addIntentFilterForActivity(new ComponentName(packageName, activity), send);
        }
    }

    /** Adds an image of the given size to the MediaStore stand-in, as a gallery app would. */
    private Uri storeImage(int width, int height, long dateAddedSeconds) throws Exception {
        ContentValues values = new ContentValues();
        // DATE_ADDED is in seconds; getLatestPhoto reports it in milliseconds.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAddedSeconds);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The JPEG is written through the resolver into the row just inserted, so reading the URI
        // later decodes to the given size.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    private void capture(CustomCameraActivity camera) {
        // After the click the test waits for the preview overlay to become visible, which marks
        // the shot as taken.
        camera.findViewById(R_2.id.btn_capture).performClick();
        View overlay = camera.findViewById(R_2.id.preview_overlay);
        host.waitFor(() -> overlay.getVisibility() == View.VISIBLE ? true : null, "the preview");
    }

    private static String error(JSONObject result) throws Exception {
        // Asserts the call failed and returns the error message the plugin rejected with.
        assertFalse(result.getBoolean("success"));
        return result.getJSONObject("error").getString("message");
    }

    /** The next activity started, permission prompts left out. */
    private Intent nextStarted() {
        // Polls until an intent turns up; permission request intents are skipped so the result is
        // the plugin's own launch.
        return host.waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            return intent;
        }, "a started activity");
    }

    /** The image a share-sheet chooser carries. */
    private static Uri sentStream(Intent chooser) {
        // Expects a chooser wrapping a SEND intent that grants read access to its stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The URI is this app's FileProvider's, and reading it gives an image of the size. */
    private void assertSharedImage(Uri uri, int width, int height) throws Exception {
        // Only the bounds are decoded, so the check reads the size without loading pixels.
        assertEquals("tina.chat.fileprovider", uri.getAuthority());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // Width and height are compared as one string so a failure shows both.
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    private static void assertFileImage(File file, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    private static void assertDataUrlImage(String dataUrl, int width, int height) {
        // The data URL must name JPEG and its bytes must start with the JPEG start-of-image marker
        // before the size is checked.
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"));
        // Decodes only what follows the first comma, the base64 payload.
        byte[] jpeg = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }
}
