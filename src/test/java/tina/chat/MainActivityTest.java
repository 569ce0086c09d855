package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import com.getcapacitor.WebViewLocalServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tina.stand.CoreRoutes;
import tina.stand.Host;
import tina.stand.StandIn;

/** MainActivity starts as its host starts it, and what onCreate sets out to do has happened. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    @Test
    public void startUpLoadsTheLocalPageRegistersThePluginsAndReachesTheServer() throws Exception {
        StandIn.start();
        StandIn.received.clear(); // only start-up's own requests count
        CoreRoutes.umamiEvents.clear();
        host = Host.start();
        host.idleFor(Duration.ofSeconds(6)); // update check at 3 s, web path check at 3 s + 2 s

        // The WebView holds the local server's page, the hot-update client wraps it, the JS interfaces are injected.
        assertEquals(WebViewLocalServer.START_URL, host.webView().getUrl());
        assertEquals("\"tina.chat\"", host.js("document.title"));
        assertTrue(host.webView().getWebViewClient() instanceof CustomWebViewClient);
        assertEquals("\"object\"", host.js("typeof window.AndroidPermissions"));
        assertEquals("\"object\"", host.js("typeof window.AndroidFunASR"));
        String anonymousId = host.activity.getSharedPreferences("tina_umami", Context.MODE_PRIVATE).getString("anonymous_id", "");
        assertTrue(anonymousId.startsWith("android_anonymous_id_"));
        assertEquals(JSONObject.quote(anonymousId), host.js("localStorage.getItem('anonymous_id')"));

        // Registered plugins answer over the bridge.
        JSONObject channel = host.call("TinaEventPlugin", "getCurrentChannel", null);
        assertTrue(channel.toString(), channel.getBoolean("success"));
        assertEquals("cn", channel.getJSONObject("data").getString("channel"));
        assertFalse(host.call("NativeWebView", "isVisible", null).getJSONObject("data").getBoolean("visible"));
        assertTrue(host.call("Update", "getCurrentVersion", null).getBoolean("success"));
        for (String plugin : new String[] {"FusionAuthPlugin", "NativeInputPlugin", "NativeView", "MultiWebView", "SharePlugin",
                "ImageSharePlugin", "CameraPlugin", "PhotoBrowserPlugin"}) {
            JSONObject r = host.call(plugin, "noSuchMethod", null);
            assertFalse(r.toString(), r.optString("error").contains("not implemented on android"));
        }

        // The browser overlays exist hidden; the crash reporter is the default handler's chain head.
        assertEquals(View.GONE, host.activity.getBrowserView().getVisibility());
        assertEquals(View.GONE, host.activity.getBrowserViewForSearch().getVisibility());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

        // The stand-in server received start-up's requests: the Umami events, the ValnoRo config and the update check.
        List<String> names = await(() -> {
            List<String> n = eventNames();
            return n.contains("app_anonymous_id-created") && n.contains("app-opened") ? n : null;
        });
        assertTrue(names.toString(), names.contains("app-opened"));
        await(() -> StandIn.requests("/openApi/trackShipmaster/").isEmpty() ? null : true);
        await(() -> StandIn.requests("/new_mvp/version/webapp/").isEmpty() ? null : true);
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (CoreRoutes.umamiEvents) {
            for (JSONObject e : CoreRoutes.umamiEvents) names.add(e.optJSONObject("payload").optString("name"));
        }
        return names;
    }

    private <T> T await(Host.Probe<T> probe) {
        return host.waitFor(20_000, probe, "the probe");
    }
}
