/*
 * Drives the ValnoRo analytics SDK under Robolectric. Each test starts MainActivity with
 * Host.start(), then blocks in host.waitFor, whose supplier returns null until the awaited value
 * exists. State is read back three ways: the SDK's content provider (value), the SDK's own batch
 * reader (storedEvent), and the requests recorded by StandIn and ValnoRoRoutes (uploaded).
 * host.idleFor moves time on so timed uploads can run, host.controller drives the lifecycle, and
 * the two tests that stop the activity start and resume it again at their end.
 */
package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import app.crash.YusUncaughtExceptionHandler;
import app.sdk.AppContext;
import app.session.AppSession;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tina.stand.Host;
import tina.stand.StandIn;
import tina.stand.ValnoRoRoutes;

/** The ValnoRo analytics SDK, run from MainActivity's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ValnoRoTest {
    /**
     * Base URI of the SDK's content provider; a path appended to it names one stored value, or the
     * events table.
     */
    private static final String PROVIDER = "content://tina.chat.ValnoRoContentProvider/";
    /**
     * Assigned by each test; it stays null if Host.start() threw, and tearDown allows for that.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void sdkStartStoresThePidOnceAndRunsTheStartUpTasks() throws Exception {
        host = Host.start();
        // The pid is read straight from the SDK's SharedPreferences file. The empty default makes
        // a missing pid fail the pattern below, which requires exactly 32 lowercase hex
        // characters.
        String pid = host.activity.getSharedPreferences("YUS_SP_DATA", Context.MODE_PRIVATE).getString("pid", "");
        assertTrue(pid, pid.matches("[0-9a-f]{32}"));

        // The start-up tasks ran on the SDK's queue: a session, the first-start time, the public properties.
        assertEquals(36, host.waitFor(() -> value("yus_data_sessionid"), "the session id").length());
        assertNotNull(host.waitFor(() -> value("app_first_start"), "the first-start time"));
        // Polls until properties has a pid key, then checks the other fields of that same object.
        JSONObject properties = host.waitFor(() -> AppContext.getInstance().properties.has("pid") ? AppContext.getInstance().properties : null, "the public properties");
        assertEquals(pid, properties.getString("pid"));
        assertEquals("YOUR_PRODUCT_ID", properties.getString("productId"));
        assertEquals("1.0.1", properties.getString("sdkVersion"));
        // The SDK's start-up tracker is among the listeners of YusUncaughtExceptionHandler, the
        // handler the crash test drives directly.
        assertTrue(YusUncaughtExceptionHandler.listeners.contains(AppContext.getInstance().startupTracker));

        // A second start keeps the pid.
        ValnoRoSDKConfig.initValnoRoSDK(host.activity);
        // A second initValnoRoSDK on the same activity leaves the stored pid unchanged.
        assertEquals(pid, host.activity.getSharedPreferences("YUS_SP_DATA", Context.MODE_PRIVATE).getString("pid", ""));
    }

    @Test
    public void remoteConfigIsStoredAndAppliedOnTheNextStart() throws Exception {
        // configRequests is a static list shared across tests, so its size before start is the
        // index of this test's request; with 2 earlier requests, this one is at index 2.
        int before = ValnoRoRoutes.configRequests.size();
        host = Host.start();
        JSONObject request = host.waitFor(() -> ValnoRoRoutes.configRequests.size() > before ? ValnoRoRoutes.configRequests.get(before) : null, "the config request");
        assertEquals("Android", request.getString("platform"));
        assertEquals("YOUR_APP_ID", request.getString("appId"));
        assertEquals("1.0.1", request.getString("sdkVersion"));
        assertEquals("your_channel", request.getString("channel"));

        JSONObject stored = new JSONObject(host.waitFor(() -> value("yus_data_remote_config"), "the stored remote config"));
        // Built from the tina.server system property, so the comparison holds whatever address the
        // server got.
        String reportUrl = System.getProperty("tina.server") + "/api/oceantunnel/v1/td/cdlt?appId=YOUR_APP_ID";
        assertEquals(reportUrl, stored.getString("reportURL"));
        assertEquals("a", stored.getString("flushEncryptType"));

        // MainActivity is created again in the same process: its batches go to the new address.
        int sent = StandIn.requests("/api/oceantunnel/").size();
        // Recreating the activity runs its start code again in the same process, which applies the
        // stored config to AppContext's config.
        host.controller.recreate();
        assertEquals(reportUrl, AppContext.getInstance().config.reportUrl);
        // Fifteen seconds of idle time let a timed upload fire; the wait then takes the first
        // report request after the count taken before.
        host.idleFor(Duration.ofSeconds(15));
        RecordedRequest upload = host.waitFor(() -> StandIn.requests("/api/oceantunnel/").size() > sent ? StandIn.requests("/api/oceantunnel/").get(sent) : null, "the upload to the new report address");
        // getPath gives only the path and query, so the server address is prefixed before
        // comparing with reportURL.
        assertEquals(reportUrl, System.getProperty("tina.server") + upload.getPath());
    }

    @Test
    public void theFirstEventIsStoredEncryptedWithThePublicProperties() throws Exception {
        host = Host.start();
        JSONObject event = host.waitFor(() -> storedEvent("tina-yusevent-test"), "the stored event");
        assertEquals("custom", event.getString("eventType"));
        // A custom event is stored with isFlush 0; AppEnd in the lifecycle test carries 1.
        assertEquals(0, event.getInt("isFlush"));
        // extra is itself a JSON string, so it is parsed a second time; the key lable is used as
        // it stands.
        assertEquals("\u7b2c\u2f00\u6b65", new JSONObject(event.getString("extra")).getString("lable"));
        assertEquals("YOUR_PRODUCT_ID", event.getString("productId"));
        assertEquals(host.activity.getSharedPreferences("YUS_SP_DATA", Context.MODE_PRIVATE).getString("pid", ""), event.getString("pid"));

        // The row holds no clear text: data is Base64 of the AES ciphertext, with its key and IV beside it.
        try (Cursor c = host.activity.getContentResolver().query(Uri.parse(PROVIDER + "events"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            String data = c.getString(c.getColumnIndexOrThrow("data"));
            assertTrue(data, !data.contains("tina-yusevent-test") && data.matches("[A-Za-z0-9+/=]+"));
            assertEquals(16, c.getString(c.getColumnIndexOrThrow("aeskey")).length());
        }
    }

    @Test
    public void storedEventsAreUploadedOldestFirstAndDeletedOnceAccepted() throws Exception {
        host = Host.start();
        String pid = host.activity.getSharedPreferences("YUS_SP_DATA", Context.MODE_PRIVATE).getString("pid", "");
        host.waitFor(() -> storedEvent("tina-yusevent-test"), "the stored event");
        // Nothing of this pid has reached the gateway yet, so the uploads counted below follow the
        // idle time.
        assertTrue(uploaded(pid).isEmpty());

        host.idleFor(Duration.ofSeconds(15));
        // Filtering by pid ignores events that other tests left in the shared ValnoRoRoutes.events
        // list; at least two are needed to compare their order.
        List<JSONObject> events = host.waitFor(() -> {
            List<JSONObject> u = uploaded(pid);
            return u.size() >= 2 ? u : null;
        }, "the uploads");
        // MainActivity's event is queued in onCreate, AppStart in onStart.
        assertEquals("tina-yusevent-test", events.get(0).getString("eventName"));
        assertEquals("AppStart", events.get(1).getString("eventName"));
        // A lower sequence on the onCreate event shows the uploads keep the order in which events
        // were queued.
        assertTrue(events.get(0).getLong("sequence") < events.get(1).getLong("sequence"));
        assertTrue(events.get(0).has("flushTime"));
        // queryBatch returning null means no event rows are left; the supplier maps that to true
        // because waitFor treats null as not ready.
        host.waitFor(() -> AppSession.getInstance().dataStore.queryBatch(AppSession.getInstance().uris.eventsUri, true) == null ? true : null, "the uploaded events deleted");
    }

    @Test
    public void appStartAndEndAreTrackedAndACrashEndsTheAppAndIsHandedOn() throws Exception {
        host = Host.start();
        JSONObject start = host.waitFor(() -> storedEvent("AppStart"), "AppStart");
        assertEquals("track", start.getString("eventType"));
        // One started activity gives a count of 1, and no end time exists yet because nothing has
        // stopped.
        assertEquals("1", host.waitFor(() -> "1".equals(value("activity_started_count")) ? "1" : null, "the started count"));
        assertNotNull(value("app_start_time"));
        assertNull(value("app_end_time"));

        // The last activity stops: the count falls to 0 and AppEnd is written.
        host.controller.pause().stop();
        JSONObject end = host.waitFor(() -> storedEvent("AppEnd"), "AppEnd");
        assertEquals(1, end.getInt("isFlush"));
        assertEquals("0", value("activity_started_count"));
        assertNotNull(value("app_end_time"));

        // A crash writes AppEnd at once and goes on to the handler that was there before.
        AppSession.getInstance().dataStore.reset(AppSession.getInstance().uris.eventsUri);
        // The events table was cleared just before, so any AppEnd found after the crash was
        // written by uncaughtException itself, not left over from the stop above.
        YusUncaughtExceptionHandler handler = YusUncaughtExceptionHandler.instance;
        Thread.UncaughtExceptionHandler previous = handler.defaultHandler;
        List<Throwable> handedOn = new ArrayList<>();
        // A recorder replaces defaultHandler so the crash goes nowhere real; finally restores it
        // for later tests.
        handler.defaultHandler = (t, e) -> handedOn.add(e);
        try {
            RuntimeException crash = new RuntimeException("boom");
            // Called directly on the test thread with no wait afterwards, so AppEnd must already
            // be stored when this returns.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertNotNull(storedEvent("AppEnd"));
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            handler.defaultHandler = previous;
        }
        host.controller.start().resume();
    }

    @Test
    public void aFullDatabaseDropsTheOldestHundredEventsAndKeepsStoring() throws Exception {
        host = Host.start();
        AppSession session = AppSession.getInstance();
        host.waitFor(() -> storedEvent("AppStart"), "AppStart");
        // One hundred rows newer than AppStart: old0 to old99, with old99 the newest.
        for (int i = 0; i < 100; i++) session.dataStore.insert(session.uris.eventsUri, new JSONObject().put("eventName", "old" + i));
        // Other data fills the database file to 32 MiB.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(host.activity.getDatabasePath("yusdb").getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // The filler table is written into the SDK's yusdb file outside the SDK, so only the
            // file's size changes.
            db.execSQL("CREATE TABLE filler (b BLOB)");
            // 33554432 is 32 × 1024 × 1024 bytes of zeros.
            db.execSQL("INSERT INTO filler VALUES (zeroblob(33554432))");
        }
        // Stopping writes AppEnd into the full database.
        host.controller.pause().stop();
        assertNotNull(host.waitFor(() -> storedEvent("AppEnd"), "AppEnd"));
        // The first event and AppStart were stored before old0 to old99, so dropping the oldest
        // hundred removes AppStart but keeps old99, and AppEnd is stored after the drop.
        assertNotNull(storedEvent("old99"));
        assertNull(storedEvent("AppStart"));
        host.controller.start().resume();
    }

    /** The single value the provider holds under the path, or null. */
    private String value(String path) {
        try (Cursor c = host.activity.getContentResolver().query(Uri.parse(PROVIDER + path), null, null, null, null)) {
            // A null cursor and an empty one both give null; try-with-resources skips closing a
            // null resource. Only the first column of the first row is read.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stored event of that name, decrypted by the SDK's own reader, or null. */
    private JSONObject storedEvent(String name) throws Exception {
        // The second element is the batch as a JSON array; only that array is searched, so an
        // event outside it counts as absent.
        String[] batch = AppSession.getInstance().dataStore.queryBatch(AppSession.getInstance().uris.eventsUri, true);
        if (batch == null) return null;
        JSONArray events = new JSONArray(batch[1]);
        for (int i = 0; i < events.length(); i++) {
            // The first event with a matching name wins.
            if (name.equals(events.getJSONObject(i).getString("eventName"))) return events.getJSONObject(i);
        }
        return null;
    }

    /** The events of this install (its pid) the stand-in gateway received, in order. */
    private static List<JSONObject> uploaded(String pid) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (ValnoRoRoutes.events) {
            // Copies the matches while holding the list's monitor, so the caller reads its own
            // list after the lock is released.
            for (JSONObject e : ValnoRoRoutes.events) if (pid.equals(e.optString("pid"))) out.add(e);
        }
        return out;
    }
}
