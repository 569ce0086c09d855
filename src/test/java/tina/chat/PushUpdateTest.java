/*
 * Checks push-token registration and the web-bundle update against a local server. Push tests
 * choose a manufacturer with ShadowBuild and seed the login token in CapacitorStorage before
 * starting the Host, then read what the server recorded through StandIn.requests and
 * AuthRoutes.pushDevices. Update tests publish bundles through UpdateRoutes, call the Update
 * plugin, and check the files under webapp_updates, the events the page receives and what the
 * reloaded WebView loads. setUp and tearDown unpublish any bundle so that one test's start-up
 * check finds nothing left by another, and await polls a probe for up to 20 s.
 */
package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.getcapacitor.JSObject;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import tina.chat.push.HonorPushService;
import tina.chat.push.HuaweiPushService;
import tina.chat.push.PushProvider;
import tina.chat.push.PushServiceManager;
import tina.stand.AuthRoutes;
import tina.stand.Host;
import tina.stand.StandIn;
import tina.stand.UpdateRoutes;

/** Push registration and messages; the silent web-bundle update, the Update plugin and serving the installed bundle. */
@RunWith(RobolectricTestRunner.class)
public class PushUpdateTest {
    private static final String REGISTER = "/gateway/push/v1/devices/register";
    private static final String U = "Update";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Publishing null leaves no bundle for the start-up check to find.
        UpdateRoutes.publish(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // The host is null when a test fails before starting it.
        if (host != null) host.close();
        UpdateRoutes.publish(null, null);
    }

    @Test
    public void huaweiRegistersItsTokenRetryingUntilTheServerAccepts() throws Exception {
        // The manufacturer decides which push provider the app starts.
        ShadowBuild.setManufacturer("HUAWEI");
        // Requests pile up across tests, so counts are taken relative to this starting value.
        int before = StandIn.requests(REGISTER).size();
        // A token the server never issued makes the first registration fail.
        storeLogin("casdoor-never-issued");
        host = Host.start();
        host.idleFor(Duration.ofSeconds(3));
        await(() -> StandIn.requests(REGISTER).size() > before ? true : null); // refused: no such login
        String login = AuthRoutes.login("13900000001");
        // The retry reads the current token, so setting a valid one now lets it succeed.
        GlobalInfoManager.getInstance().setCasdoorToken(login);
        // Each probe moves the clock forward 10 s, so repeated probes reach the delayed retry.
        JSONObject device = await(() -> {
            host.idleFor(Duration.ofSeconds(10)); // the retry comes 120 s later
            return device("13900000001", null);
        });
        assertEquals("huawei", device.getString("platform"));
        assertEquals(HmsInstanceId.getInstance(host.activity).getToken("YOUR_HUAWEI_APP_ID", "HCM"), device.getString("token"));
        List<RecordedRequest> sent = StandIn.requests(REGISTER);
        // The accepted request carries the newer login, not the one stored at start.
        assertEquals("Bearer " + login, sent.get(sent.size() - 1).getHeader("Authorization"));
        host.idleFor(Duration.ofSeconds(240));
        // Two requests: the refused one and the accepted one; 240 s more brings none after
        // acceptance.
        assertEquals(before + 2, StandIn.requests(REGISTER).size()); // accepted: no more retries
        PushServiceManager push = PushServiceManager.getInstance(host.activity);
        assertEquals(PushProvider.Type.HUAWEI, push.getCurrentProviderType());
        push.setAutoInitEnabled(false);
        // Turning auto-init off is saved as auto_init false in the hms_push preferences.
        assertFalse(host.activity.getSharedPreferences("hms_push", Context.MODE_PRIVATE).getBoolean("auto_init", true));

        HuaweiPushService service = Robolectric.setupService(HuaweiPushService.class);
        // A new token from the service is registered again for the same phone.
        service.onNewToken("hms-new-token");
        await(() -> device("13900000001", "hms-new-token"));
        service.onMessageReceived(new RemoteMessage("{\"k\":\"v\"}", "hms", "tina", "m1", 1L, "data", 60, null, null));
        assertTrue(logged("HuaweiPushService", "透传数据: {\"k\":\"v\"}"));
    }

    @Test
    public void honorDeleteRefreshNewTokensAndCleanup() throws Exception {
        ShadowBuild.setManufacturer("HONOR");
        // A valid login stored before start lets the first registration succeed at once.
        storeLogin(AuthRoutes.login("13900000002"));
        host = Host.start();
        host.idleFor(Duration.ofSeconds(3));
        JSONObject first = await(() -> device("13900000002", null));
        assertEquals("honor", first.getString("platform"));
        PushServiceManager push = PushServiceManager.getInstance(host.activity);
        assertEquals(PushProvider.Type.HONOR, push.getCurrentProviderType());

        // Deleting and then refreshing must register a token different from the first.
        push.deleteToken();
        host.idle();
        push.refreshToken();
        JSONObject second = await(() -> {
            JSONObject d = device("13900000002", null);
            return d.getString("token").equals(first.getString("token")) ? null : d;
        });
        assertEquals("honor", second.getString("platform"));

        HonorPushService service = Robolectric.setupService(HonorPushService.class);
        service.onNewToken("honor-new-token");
        await(() -> device("13900000002", "honor-new-token"));
        service.onMessageReceived(new HonorPushDataMsg("{\"k\":\"v\"}", 7L, 0));
        assertTrue(logged("HonorPushService", "透传数据: {\"k\":\"v\"}"));
        // A token from the provider that is not current must not be registered; the sleep and idle
        // give such a request time to reach the server.
        Robolectric.setupService(HuaweiPushService.class).onNewToken("hms-not-current");
        Thread.sleep(300);
        host.idle();
        assertNull(device("13900000002", "hms-not-current"));

        // After cleanup the manager is uninitialized and has no provider.
        push.cleanup();
        assertFalse(push.isInitialized());
        assertNull(push.getCurrentProviderType());
    }

    @Test
    public void otherDevicesStartNoPush() throws Exception {
        int before = StandIn.requests(REGISTER).size();
        storeLogin(AuthRoutes.login("13900000003"));
        host = Host.start();
        host.idleFor(Duration.ofSeconds(4));
        Thread.sleep(300);
        // Without a HUAWEI or HONOR manufacturer no provider is chosen and nothing is registered.
        assertNull(PushServiceManager.getInstance(host.activity).getCurrentProviderType());
        assertEquals(before, StandIn.requests(REGISTER).size());
    }

    @Test
    public void silentUpdateInstallsTheBundleServesItAndRollsBack() throws Exception {
        // Publishing before start lets the start-up check install the bundle.
        UpdateRoutes.publish("1.10.250", bundle("1.10.250"));
        host = Host.start();
        host.idleFor(Duration.ofSeconds(3)); // the start-up check
        SharedPreferences prefs = host.activity.getSharedPreferences("silent_update_prefs", Context.MODE_PRIVATE);
        await(() -> "1.10.250".equals(prefs.getString("installed_version", null)) ? true : null);
        File updates = new File(host.activity.getFilesDir(), "webapp_updates");
        // Each version is unpacked into its own directory named after it under webapp_updates.
        assertTrue(new File(updates, "1.10.250/app.js").isFile());

        // On demand, with the page listening to every step.
        for (String e : new String[] {"updateCheckStarted", "updateAvailable", "updateDownloadStarted", "updateDownloadProgress",
                "updateDownloadCompleted", "updateInstalled", "noUpdateAvailable"}) host.listen(U, e);
        UpdateRoutes.publish("1.10.251", bundle("1.10.251"));
        assertTrue(data(host.call(U, "checkForUpdates", null)).getBoolean("success"));
        // The start-up install's own event may still reach the page: wait for this version's.
        await(() -> host.events(U, "updateInstalled").toString().contains("1.10.251") ? true : null);
        assertEquals(1, host.events(U, "updateCheckStarted").size());
        // The available event names both the installed and the published version.
        assertEquals("{\"currentVersion\":\"1.10.250\",\"latestVersion\":\"1.10.251\"}", host.events(U, "updateAvailable").get(0).toString());
        for (String e : new String[] {"updateDownloadStarted", "updateDownloadCompleted", "updateInstalled"}) {
            List<JSONObject> got = host.events(U, e);
            // The last event of each kind is this version's; earlier ones may belong to the
            // start-up install.
            assertEquals("{\"version\":\"1.10.251\"}", got.get(got.size() - 1).toString());
        }
        List<JSONObject> progress = host.events(U, "updateDownloadProgress");
        // The final progress event reports 100.
        assertEquals(100, progress.get(progress.size() - 1).getInt("progress"));
        JSONObject status = data(host.call(U, "getUpdateStatus", null));
        assertEquals("hotupdate", status.getString("loadSource"));
        assertEquals("1.10.251", status.getString("currentVersion"));
        assertTrue(data(host.call(U, "getCurrentVersion", null)).getString("customWebPath").endsWith("webapp_updates/1.10.251/index.html"));
        // Checking again with the same version published gives noUpdateAvailable.
        assertTrue(data(host.call(U, "checkForUpdates", null)).getBoolean("success"));
        await(() -> host.events(U, "noUpdateAvailable").isEmpty() ? null : true);

        // Older versions left behind are cleaned up; the installed one stays.
        data(host.call(U, "cleanupOldVersions", null));
        assertFalse(new File(updates, "1.10.250").exists());
        assertTrue(new File(updates, "1.10.251/index.html").isFile());

        // The WebView's page and its script now come from the installed bundle.
        host.post(U, "reloadWebView", null);
        await(() -> "tina.chat 1.10.251".equals(host.webView().getTitle()) ? true : null);
        assertEquals("\"1.10.251\"", host.js("window.bundle"));
        // It serves the local host only, and only files inside the bundle.
        Files.write(new File(host.activity.getFilesDir(), "own.json").toPath(), "{\"own\":1}".getBytes(StandardCharsets.UTF_8));
        // An encoded ../ path must not reach own.json, which sits outside the bundle in the files
        // directory.
        assertFalse(host.js("var x=new XMLHttpRequest();x.open('GET','/..%2F..%2Fown.json',false);x.send();x.responseText").contains("own"));
        // The same script requested from the server's address is not answered from the bundle, so
        // window.bundle stays null.
        host.js("window.bundle=null;var s=document.createElement('script');s.src='" + StandIn.start() + "/app.js';document.head.appendChild(s);true");
        assertEquals("null", host.js("window.bundle"));
        // The next update's script replaces the cached one on reload (the reloaded page listens anew).
        host.listen(U, "updateInstalled");
        UpdateRoutes.publish("1.10.252", bundle("1.10.252"));
        assertTrue(data(host.call(U, "checkForUpdates", null)).getBoolean("success"));
        await(() -> host.events(U, "updateInstalled").toString().contains("1.10.252") ? true : null);
        host.post(U, "reloadWebView", null);
        await(() -> "tina.chat 1.10.252".equals(host.webView().getTitle()) ? true : null);
        assertEquals("\"1.10.252\"", host.js("window.bundle"));
        // Turning updates off answers with enabled false, and isUpdateEnabled then reports the
        // same.
        assertFalse(data(host.call(U, "setUpdateEnabled", new JSObject().put("enabled", false))).getBoolean("enabled"));
        assertFalse(data(host.call(U, "isUpdateEnabled", null)).getBoolean("enabled"));

        // Rolling back removes the whole updates directory, so the built-in page, with its plain
        // title, loads again.
        data(host.call(U, "rollbackToDefault", null));
        assertFalse(updates.exists());
        assertEquals("builtin", data(host.call(U, "getUpdateStatus", null)).getString("loadSource"));
        host.post(U, "reloadWebView", null);
        await(() -> "tina.chat".equals(host.webView().getTitle()) ? true : null);
    }

    /** A web bundle: the built-in page titled with the version, and a script that names it. */
    private static File bundle(String version) throws Exception {
        // The page is the app's own built-in page with the version added to its title and a script
        // tag for app.js.
        File dir = Files.createTempDirectory("bundle").toFile();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("public/index.html")) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("<title>tina.chat</title>", "<title>tina.chat " + version + "</title><script src=\"app.js\"></script>");
            Files.write(new File(dir, "index.html").toPath(), page.getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(dir, "app.js").toPath(), ("window.bundle = '" + version + "';").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void updateRefusesAMissingOrWrongHashAndAZipLeavingItsDirectory() throws Exception {
        host = Host.start();
        data(host.call(U, "setUpdateEnabled", new JSObject().put("enabled", false))); // no start-up check in between
        host.listen(U, "updateError");
        byte[] good = zip("index.html", "<html></html>");
        byte[] escaping = zip("index.html", "<html></html>", "../../escaped.txt", "out");
        // Each case holds a zip, the hash sent with it and the expected error: the good zip with
        // an empty hash, the good zip with a hash that is not its own, and a zip with a
        // ../../escaped.txt entry sent with its correct hash.
        Object[][] cases = {{good, "", "File verification failed"}, {good, "0".repeat(64), "File verification failed"},
                {escaping, UpdateRoutes.sha256(escaping), "Failed to extract update"}};
        try {
            for (int i = 0; i < cases.length; i++) {
                byte[] zip = (byte[]) cases[i][0];
                String hash = (String) cases[i][1];
                // latest.json answers with the version, the case's hash and a download URL
                // resolved next to it, so b.zip is fetched from the same place; any other request
                // gets the zip bytes.
                StandIn.route(UpdateRoutes.BASE, request -> request.getPath().contains("latest.json")
                        ? new MockResponse().setBody(new JSONObject().put("version", "1.10.260").put("hash", hash)
                            .put("downloadUrl", request.getRequestUrl().resolve("b.zip").toString()).put("fileName", "b.zip").toString())
                        : new MockResponse().setBody(new okio.Buffer().write(zip)));
                host.call(U, "checkForUpdates", null);
                int n = i + 1;
                // Errors pile up over the cases, so the wait is for n of them and case i is
                // checked against the i-th.
                List<JSONObject> errors = await(() -> {
                    List<JSONObject> e = host.events(U, "updateError");
                    e.removeIf(x -> x.optString("error").equals("Failed to fetch version info")); // a start-up check already under way
                    return e.size() >= n ? e : null;
                });
                assertEquals(cases[i][2], errors.get(i).getString("error"));
            }
        } finally {
            // Restores the normal update route even when a case fails.
            StandIn.route(UpdateRoutes.BASE, UpdateRoutes::serve);
        }
        // webapp_updates/1.10.260/../../escaped.txt would land in the files directory itself; the
        // file must not be there.
        assertFalse(new File(host.activity.getFilesDir(), "escaped.txt").exists());
        assertEquals("builtin", data(host.call(U, "getUpdateStatus", null)).getString("loadSource"));
    }

    /** The login token the web UI keeps in CapacitorStorage, read at start. */
    private static void storeLogin(String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit().putString("casdoor_token", token).commit();
    }

    /**
     * Arguments alternate name, content; an odd count runs past the end of the array and throws.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The last device the server registered for the phone (with that token, when given). */
    private static JSONObject device(String phone, String token) {
        // The list is locked while it is read, and the scan runs from the newest entry backwards.
        synchronized (AuthRoutes.pushDevices) {
            for (int i = AuthRoutes.pushDevices.size() - 1; i >= 0; i--) {
                JSONObject d = AuthRoutes.pushDevices.get(i);
                if (phone.equals(d.optString("phone")) && (token == null || token.equals(d.optString("token")))) return d;
            }
        }
        return null;
    }

    private static boolean logged(String tag, String message) {
        // Only an exact message match counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.equals(message)) return true;
        return false;
    }

    private static JSONObject data(JSONObject result) throws Exception {
        assertTrue(result.toString(), result.getBoolean("success"));
        return result.getJSONObject("data");
    }

    /**
     * Fails with "the probe" when nothing non-null comes back within 20 s.
     */
    private <T> T await(Host.Probe<T> probe) {
        return host.waitFor(20_000, probe, "the probe");
    }
}
