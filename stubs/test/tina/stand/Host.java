// Stand-in for the device and the web UI: runs MainActivity under Robolectric with the stand-in server, and plays the page's part of the Capacitor bridge.
package tina.stand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.getcapacitor.JSObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import tina.chat.MainActivity;

public final class Host {
    private static final long TIMEOUT_MS = 30_000;
    /** The default uncaught-exception handler the process has before the app installs its own. */
    private static final Thread.UncaughtExceptionHandler PROCESS_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private ShadowActivity.PermissionsRequest answered;

    private Host(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the stand-in server (tina.server set), then creates, starts and resumes MainActivity and waits for its page. */
    public static Host start() {
        StandIn.start();
        freshProcess();
        Host host = new Host(Robolectric.buildActivity(MainActivity.class).setup());
        host.waitFor(() -> "\"object\"".equals(host.js("typeof window.Capacitor")) ? "" : null, "the page with window.Capacitor");
        return host;
    }

    /** A new process: the app's singletons that keep a Context or install a crash handler start empty again, and the default
     * uncaught-exception handler is the process's own (after StandIn.start(), whose address static URLs take). */
    static void freshProcess() {
        try {
            for (Class<?> c : new Class<?>[] {tina.chat.FusionAuthManager.class, tina.chat.AuthPreferencesManager.class,
                    tina.chat.GlobalInfoManager.class, tina.chat.push.PushServiceManager.class, tina.chat.push.PushManager.class,
                    tina.chat.update.SilentUpdateManager.class, tina.chat.location.LocationManager.class, tina.chat.UmamiTracker.class,
                    tina.chat.CrashReporter.class, app.crash.YusUncaughtExceptionHandler.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            com.bumptech.glide.Utils.application = null;
            Thread.setDefaultUncaughtExceptionHandler(PROCESS_HANDLER);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host.start(), with the activities start-up started taken off the list, so a test sees only those its own calls start. */
    public static Host startQuiet() {
        Host host = start();
        while (shadowOf(host.activity.getApplication()).getNextStartedActivity() != null) {
            // drop what start-up started
        }
        return host;
    }

    public WebView webView() {
        return activity.getBridge().getWebView();
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, running what falls due (delayed start-up work). */
    public void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the time pass: the main looper's clock runs on in small steps, with real time for the background threads. */
    public void pass(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += 50) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idleFor(Duration.ofMillis(50));
        }
    }

    /** Evaluates the script in the page; returns its JSON value as Android gives it. */
    public String js(String script) {
        AtomicReference<String> result = new AtomicReference<>();
        webView().evaluateJavascript(script, result::set);
        idle();
        return result.get();
    }

    /** Calls a plugin method as the web UI does, and waits for its answer {callbackId, pluginId, methodName, success, data|error}. */
    public JSONObject call(String pluginId, String method, JSONObject options) {
        return result(post(pluginId, method, options));
    }

    /** Calls a plugin method as the web UI does without waiting; returns the callbackId its answers come under. */
    public String post(String pluginId, String method, JSONObject options) {
        String id = js("Capacitor.nativeCallback(" + JSONObject.quote(pluginId) + "," + JSONObject.quote(method) + "," + (options == null ? "{}" : options) + ")");
        try {
            return new JSONArray("[" + id + "]").getString(0);
        } catch (JSONException e) {
            throw new IllegalStateException("no page bridge: " + id, e);
        }
    }

    /** Waits for the first answer to the call with this callbackId. */
    public JSONObject result(String callbackId) {
        return waitFor(() -> {
            JSONArray r = new JSONArray(js("Capacitor.results[" + JSONObject.quote(callbackId) + "] || []"));
            return r.length() == 0 ? null : r.getJSONObject(0);
        }, "the answer to " + callbackId);
    }

    /** Registers the page for a plugin event, as the web UI's addListener does. */
    public String listen(String pluginId, String eventName) {
        return post(pluginId, "addListener", new JSObject().put("eventName", eventName));
    }

    /** The data of each event the page has received for a plugin event it listens to. */
    public List<JSONObject> events(String pluginId, String eventName) {
        idle();
        List<JSONObject> out = new ArrayList<>();
        try {
            JSONArray r = new JSONArray(js("Capacitor.events[" + JSONObject.quote(pluginId + "." + eventName) + "] || []"));
            for (int i = 0; i < r.length(); i++) out.add(r.optJSONObject(i));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Waits for the next runtime permission request and answers it as the system dialog does: all granted, or all denied. */
    public void answerPermissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = waitFor(() -> {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            return r == answered ? null : r;
        }, "a permission request");
        answered = request;
        String[] names = request.requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        else shadowOf(activity.getApplication()).denyPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(names), Activity.RESULT_OK, answer);
        idle();
    }

    /** Pauses, stops and destroys the activity. */
    public void close() {
        controller.pause().stop().destroy();
        idle();
        // The SDK's queue ends the stop's work (AppEnd) now, not while the next test's application starts.
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        dispatch.EventDispatcher.getInstance().dispatch(drained::countDown);
        try {
            drained.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first TextView under root (root itself included) that shows the text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What a wait asks for: a value, or null while it is not there yet. */
    public interface Probe<T> {
        T get() throws Exception;
    }

    /** Pumps the main looper, its clock following real time, until the probe gives a value. */
    public <T> T waitFor(Probe<T> probe, String what) {
        return waitFor(TIMEOUT_MS, probe, what);
    }

    /** The same, for at most timeoutMs of real time. */
    public <T> T waitFor(long timeoutMs, Probe<T> probe, String what) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                idle();
                T value = probe.get();
                if (value != null) return value;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(10);
                idleFor(Duration.ofMillis(10));
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
