/*
 * Drives each tool the way the web UI calls it, through Host's bridge into
 * TinaEventPlugin.executeToolCall, and checks the JSON the tool resolves with. It also checks side
 * effects on started activities, dialogs, views, the content resolver and shared preferences.
 * setUp clears static state the app keeps between runs and records the base address StandIn.start
 * returns, and test URLs are built on that address. Each test arranges permissions, a device fix
 * or providers, then starts its own Host. The helpers fold bridge results, looper pumping,
 * launched intents and view lookups into single calls, and tearDown closes whichever Host was
 * opened.
 */
package tina.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.widget.TextView;
import com.getcapacitor.JSObject;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import tina.chat.browser.BrowserView;
import tina.chat.browser.OverlayView;
import tina.chat.browser.SimpleWebView;
import tina.chat.location.LocationManager;
import tina.chat.toolscall.BaiduFailureTracker;
import tina.chat.toolscall.CalendarTool;
import tina.stand.CalendarProvider;
import tina.stand.GeocoderStandIn;
import tina.stand.Host;
import tina.stand.MediaStoreStandIn;
import tina.stand.StandIn;
import tina.stand.ToolRoutes;

/** The tool calls, each made as the web UI makes it: TinaEventPlugin.executeToolCall over the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
  /**
   * Assigned by each test through Host.start. tearDown closes it only when it is non-null, so a
   * test that fails before starting a Host leaves nothing to close.
   */
  private Host host;
  /**
   * Reassigned on every run, so no test holds an address from an earlier one. The flight test also
   * checks that the answer's url begins with it.
   */
  private String base;

  /**
   * Runs before every test. Reflection puts CalendarTool's two private statics back to not granted
   * and no default calendar (-1). The failure tracker is reset so a cooldown from the captcha test
   * cannot leak into others. The city and geocoder tables are emptied so only entries a test adds
   * are found.
   */
  @Before
  public void setUp() throws Exception {
    // Process-wide state the app keeps across its runs.
    setStatic(CalendarTool.class, "permissionGranted", false);
    setStatic(CalendarTool.class, "defaultCalendarId", -1L);
    BaiduFailureTracker.reset();
    ToolRoutes.cities.clear();
    GeocoderStandIn.places.clear();
    base = StandIn.start();
  }

  @After
  public void tearDown() {
    if (host != null) host.close();
  }

  @Test
  public void dispatchAnswersUnknownAndMalformedIds() throws Exception {
    host = Host.start();
    // Both calls go through tool, so the bridge call itself must succeed, and the failure is
    // reported inside data.
    JSONObject malformed = tool("no_dash_here", new JSONObject());
    assertFalse(malformed.getBoolean("success"));
    assertEquals("无效的命令ID格式: no_dash_here", malformed.getString("error"));
    // This id does have a dash, and the error names only the text before it, so the tool type is
    // taken from the part before the dash.
    JSONObject unknown = tool("android_tool_teleport-go", new JSONObject());
    assertEquals("未找到工具类型: android_tool_teleport", unknown.getString("error"));
  }

  @Test
  public void systemInfoGivesTheDeviceFields() throws Exception {
    host = Host.start();
    // sdkVersion is read with getInt and compared with Build.VERSION.SDK_INT, so the tool must
    // send a number.
    JSONObject data = tool("android_tool_system_info-get", new JSONObject()).getJSONObject("data");
    assertEquals(Build.MODEL, data.getString("model"));
    assertEquals(Build.MANUFACTURER, data.getString("manufacturer"));
    assertEquals(Build.VERSION.SDK_INT, data.getInt("sdkVersion"));
  }

  @Test
  public void locationGivesOneFixWithItsAddress() throws Exception {
    // Permissions and the fix are set up before Host.start. placeDevice supplies both the last
    // known GPS location and the Address the geocoder returns, so province, city and district come
    // from that Address's fields.
    grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    placeDevice(30.2741, 120.1551, "浙江省", "杭州市", "西湖区");
    host = Host.start();
    JSONObject answer = tool("android_tool_location-now", new JSONObject());
    assertTrue(answer.toString(), answer.getBoolean("success"));
    JSONObject data = answer.getJSONObject("data");
    assertEquals(30.2741, data.getDouble("latitude"), 1e-6);
    assertEquals("浙江省", data.getString("province"));
    assertEquals("杭州市", data.getString("city"));
    assertEquals("西湖区", data.getString("district"));
  }

  @Test
  public void locationAnswersNoFixAndDenial() throws Exception {
    grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    // With both providers disabled no fix can be had. The tool still resolves, with success false
    // and an error beginning with code 13.
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    host = Host.start();
    JSONObject noFix = tool("android_tool_location-now", new JSONObject());
    assertFalse(noFix.getBoolean("success"));
    assertTrue(noFix.getString("error"), noFix.getString("error").startsWith("定位失败，错误码: 13"));

    // Denying after the Host is running makes the next call ask again. post sends the call without
    // waiting, so the test can refuse the permission request first and only then read the result
    // for that id.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    String id = host.post("TinaEventPlugin", "executeToolCall", toolCall("android_tool_location-now", new JSONObject()));
    host.answerPermissions(false);
    JSONObject denied = host.result(id).getJSONObject("data");
    assertFalse(denied.getBoolean("success"));
    assertEquals("权限被永久拒绝，请到设置中手动开启位置权限", denied.getString("error"));
    // The refusal also raises a dialog. Clicking its positive button and idling the looper must
    // launch the app-details settings screen, which started finds past any earlier intents.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("权限被拒绝", shadowOf(dialog).getTitle().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    host.idle();
    assertNotNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
  }

  @Test
  public void deepLinksStartTheirIntents() throws Exception {
    host = Host.start();
    tool("android_tool_deeplink-open", new JSONObject().put("url", "https://example.org/a"));
    // Each call starts one activity, read back in order with getNextStartedActivity: the https URL
    // gives ACTION_VIEW and tel gives ACTION_DIAL.
    assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
    tool("android_tool_deeplink-open", new JSONObject().put("url", "tel:10086"));
    assertEquals(Intent.ACTION_DIAL, shadowOf(host.activity).getNextStartedActivity().getAction());
    // For sms the body parameter becomes the sms_body extra of an ACTION_SENDTO intent. For
    // mailto, subject and body map to EXTRA_SUBJECT and EXTRA_TEXT, and the intent must carry
    // FLAG_ACTIVITY_NEW_TASK.
    JSONObject sms = tool("android_tool_deeplink-open", new JSONObject().put("url", "sms:10086?body=hello"));
    assertTrue(sms.toString(), sms.getBoolean("success"));
    Intent smsIntent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, smsIntent.getAction());
    assertEquals("hello", smsIntent.getStringExtra("sms_body"));
    tool("android_tool_deeplink-open", new JSONObject().put("url", "mailto:a@b.cn?subject=Hi&body=Text"));
    Intent mail = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void flightAndStockPagesComeBackAndTheWindowCountsDown() throws Exception {
    host = Host.start();
    // Listening starts before any query, so onPageFinished events are collected from the start.
    // The last check of the test searches among them.
    host.listen("NativeWebView", "onPageFinished");
    // Route SHA to PEK. The text must contain that route's row, and the url must sit under the
    // flight list page on base, which shows the query was built into that page's URL.
    JSONObject flights = tool("android_tool_ctrip_flight-q",
        new JSONObject().put("departureCode", "SHA").put("arrivalCode", "PEK").put("date", "2026-12-20"));
    assertTrue(flights.toString(), flights.getBoolean("success"));
    assertEquals("元素已检测到", flights.getString("message"));
    assertTrue(flights.getString("text"), flights.getString("text").contains("SHA-PEK MU"));
    assertTrue(flights.getString("url").startsWith(base + "/html5/flight/flight-list.html?"));
    BrowserView browser = host.activity.getBrowserView();
    assertEquals(View.VISIBLE, browser.getVisibility());
    // The overlay's hint is found by walking the browser's view tree. The countdown reaching 1
    // second and the view then turning GONE show the window closes by itself after the element is
    // found.
    TextView hint = find(browser, OverlayView.class).hintTextView;
    // Each probe returns null until its condition holds, because waitUntil keeps pumping while the
    // probe gives null.
    waitUntil(() -> hint.getText().toString().contains("1 秒") ? true : null, "the countdown");
    waitUntil(() -> browser.getVisibility() == View.GONE ? true : null, "the window to close");

    // Later queries of the same run close their window too.
    JSONObject again = tool("android_tool_ctrip_flight-q",
        new JSONObject().put("departureCode", "PEK").put("arrivalCode", "CAN").put("date", "2026-12-21"));
    assertTrue(again.getString("text"), again.getString("text").contains("PEK-CAN MU"));
    // Right after the second answer the browser is visible again, so every query reopens the
    // window and each must close it again.
    assertEquals(View.VISIBLE, browser.getVisibility());
    waitUntil(() -> browser.getVisibility() == View.GONE ? true : null, "the window to close after the second query");
    JSONObject stock = tool("android_tool_xueqiu_stock-q", new JSONObject().put("stockQuery", "贵州茅台"));
    assertTrue(stock.toString(), stock.getBoolean("success"));
    assertTrue(stock.getString("text").contains("贵州茅台"));
    assertEquals(View.VISIBLE, browser.getVisibility());
    waitUntil(() -> browser.getVisibility() == View.GONE ? true : null, "the window to close after the stock query");
    // A backslash in the query reaches the page's check as typed.
    assertEquals("元素已检测到", tool("android_tool_xueqiu_stock-q", new JSONObject().put("stockQuery", "茅台\\600519")).optString("message"));
    waitUntil(() -> browser.getVisibility() == View.GONE ? true : null, "the window to close after the second stock query");

    // NativeWebView's page gets its events again after the queries used the same browser.
    String url = base + "/item/dolphin";
    // showWebView uses the same browser the queries used. The wait passes only when an
    // onPageFinished event carries this exact url.
    host.call("NativeWebView", "showWebView", new JSObject().put("url", url));
    waitUntil(() -> host.events("NativeWebView", "onPageFinished").stream().anyMatch(e -> url.equals(e.optString("url"))) ? true : null, "onPageFinished of " + url);
  }

  @Test
  public void queryTimesOutWhenThePageNeverShowsTheElement() throws Exception {
    host = Host.start();
    // Departure and arrival are both SHA, so the element never appears and the answer is the
    // timeout error instead of the found message.
    JSONObject answer = tool("android_tool_ctrip_flight-q",
        new JSONObject().put("departureCode", "SHA").put("arrivalCode", "SHA").put("date", "2026-12-20"));
    assertFalse(answer.getBoolean("success"));
    assertEquals("未在超时时间内检测到目标元素", answer.getString("error"));
  }

  @Test
  public void webBrowseGivesPageTextScriptDataAndTheCompletionEvent() throws Exception {
    host = Host.start();
    // Listening starts before the call, so both webviewState events of the browse are captured.
    host.listen("NativeView", "webviewState");
    // The script maps each span under ul.search-list li to an object with a name. Its JSON result
    // comes back under data.webPages.value: four entries here, with index 2 the song entry.
    JSONObject answer = tool("android_tool_web_browse-go", new JSONObject()
        .put("url", base + "/search/none?word=" + "运河")
        .put("js", "JSON.stringify(Array.prototype.map.call(document.querySelectorAll('ul.search-list li span'), function(s){return {name:s.textContent};}))"));
    assertTrue(answer.toString(), answer.getBoolean("success"));
    assertTrue(answer.getString("text").contains("运河（电影）"));
    JSONArray pages = answer.getJSONObject("data").getJSONObject("webPages").getJSONArray("value");
    assertEquals(4, pages.length());
    assertEquals("运河（歌曲）", pages.getJSONObject(2).getString("name"));
    // Each type is followed by a space, so the expected string allows exactly two events, ready
    // and then task completed, in that order.
    StringBuilder types = new StringBuilder();
    for (JSONObject e : host.events("NativeView", "webviewState")) types.append(e.optString("type")).append(' ');
    assertEquals("webview_ready webview_task_completed ", types.toString());

    // A feed that loads ten more items when scrolled near its bottom: the tool's scrolling brings the rest.
    String feed = tool("android_tool_web_browse-go", new JSONObject().put("url", base + "/feed?q=运河&n=20")).getString("text");
    assertTrue(feed, feed.contains("运河 第10条") && feed.contains("运河 第20条"));
  }

  @Test
  public void multiBrowseGivesResultsInTaskOrderAndCoolsDownAfterACaptcha() throws Exception {
    host = Host.start();
    // Four pages fill the four WebViews; an unresolvable host and a missing page then reuse WebViews that showed one.
    JSONObject answer = tool("android_tool_multi_web_browse-go", new JSONObject().put("urls", new JSONArray()
        .put(base + "/k?q=alpha").put(base + "/item/beta").put(base + "/k?q=gamma").put(base + "/item/delta")
        .put("http://no-such-host.invalid/").put(base + "/no-such-page").put(base + "/wappass.baidu.com/static/captcha")));
    assertTrue(answer.toString(), answer.getBoolean("success"));
    // Results are indexed by task position, not by finish time. Indexes 0 and 1 are the first two
    // pages, 4 is the unresolvable host, 5 is the missing page with its 404 text, and 6 is the
    // captcha page with success false.
    JSONArray results = answer.getJSONArray("results");
    assertEquals("alpha - 股票搜索", results.getJSONObject(0).getString("title"));
    assertTrue(results.getJSONObject(0).getString("text").contains("搜索“alpha”的行情结果"));
    assertEquals("beta_百科", results.getJSONObject(1).getString("title"));
    JSONObject unresolved = results.getJSONObject(4);
    // Joining title and text checks that both are empty in one assertion, with the whole result as
    // the failure message.
    assertEquals(unresolved.toString(), "", unresolved.getString("title") + unresolved.getString("text"));
    assertEquals("HTTP错误: 404 Client Error", results.getJSONObject(5).getString("error"));
    assertFalse(results.getJSONObject(6).getBoolean("success"));
    // The captcha page put the tracker into cooldown, and the last call of this test depends on
    // that.
    assertTrue(BaiduFailureTracker.isInCooldown());

    // A crashed renderer: each pool WebView is rebuilt in its place, reloading its page.
    for (SimpleWebView v : MultiWebViewPlugin.getContainer().getWebViewPool()) {
      String shown = v.webView.getUrl();
      shadowOf(v.webView).getWebViewClient().onRenderProcessGone(v.webView, new RenderProcessGoneDetail() {
        @Override public boolean didCrash() { return true; }
        @Override public int rendererPriorityAtExit() { return 0; }
      });
      host.idle();
      assertTrue(v.getChildAt(0) == v.webView);
      assertEquals(shown, v.webView.getUrl());
    }

    // This URL carries the tracked domain only in its query string, yet during the cooldown it is
    // still skipped with success false and the cooldown error.
    JSONObject later = tool("android_tool_multi_web_browse-go", new JSONObject().put("urls", new JSONArray().put(base + "/k?q=baidu.com")));
    JSONObject skipped = later.getJSONArray("results").getJSONObject(0);
    assertFalse(skipped.getBoolean("success"));
    assertTrue(skipped.getString("error").startsWith("百度处于冷却期"));
  }

  @Test
  public void calendarAddsQueriesUpdatesAndDeletes() throws Exception {
    // Permissions are granted and CalendarProvider is installed before Host.start, so the tool has
    // a calendar provider to write to.
    grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    CalendarProvider.install();
    host = Host.start();
    JSONObject added = tool("android_tool_calendar-add", new JSONObject().put("action", "add").put("title", "周会")
        .put("startTime", "2026-12-21 10:00:00").put("endTime", "2026-12-21 11:00:00")
        .put("recurrence", "weekly").put("recurrenceCount", 4).put("reminderMinutes", 15));
    assertTrue(added.toString(), added.getBoolean("success"));
    long eventId = added.getLong("eventId");
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // The reminder is read straight from the Reminders table by the event_id the add answer
    // returned: one row with 15 minutes.
    try (Cursor c = resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, "event_id = ?", new String[]{"" + eventId}, null)) {
      assertTrue(c.moveToFirst());
      assertEquals(15, c.getInt(0));
    }

    // A one-day window covering only the first occurrence. A count of 1 shows the weekly series is
    // listed once here.
    JSONObject window = new JSONObject().put("action", "query").put("queryStartTime", "2026-12-21 00:00:00").put("queryEndTime", "2026-12-22 00:00:00");
    JSONObject found = tool("android_tool_calendar-q", window);
    assertEquals(1, found.getInt("count"));
    JSONObject event = found.getJSONArray("events").getJSONObject(0);
    assertEquals("周会", event.getString("title"));
    // No description was given, so the stored one is only the suffix the tool adds. Recurrence
    // comes back rendered from weekly with a count of 4.
    assertEquals(" by Tina", event.getString("description"));
    assertEquals("每周，共4次", event.getString("recurrence"));

    // The update sends only a title. The query then shows the new title, and after the delete the
    // same window counts 0.
    assertTrue(tool("android_tool_calendar-u", new JSONObject().put("action", "update").put("eventId", eventId).put("title", "周例会")).getBoolean("success"));
    assertEquals("周例会", tool("android_tool_calendar-q", window).getJSONArray("events").getJSONObject(0).getString("title"));
    assertTrue(tool("android_tool_calendar-d", new JSONObject().put("action", "delete").put("eventId", eventId)).getBoolean("success"));
    assertEquals(0, tool("android_tool_calendar-q", window).getInt("count"));

    // Another app's recurring event, stored as the provider wants it: a duration and no end time.
    android.content.ContentValues other = new android.content.ContentValues();
    other.put("calendar_id", 1);
    other.put("title", "读书会");
    other.put("dtstart", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-21 19:00:00").getTime());
    other.put("duration", "PT1H");
    other.put("rrule", "FREQ=WEEKLY");
    resolver.insert(CalendarContract.Events.CONTENT_URI, other);
    JSONObject recurring = tool("android_tool_calendar-q", window).getJSONArray("events").getJSONObject(0);
    assertEquals("读书会", recurring.getString("title"));
    assertEquals("", recurring.getString("endTime"));
  }

  @Test
  public void calendarPermanentDenialOffersTheSettings() throws Exception {
    // Nothing is granted and the request is refused. The error is read from the result, and the
    // dialog is waited for instead of read at once.
    CalendarProvider.install();
    host = Host.start();
    String id = host.post("TinaEventPlugin", "executeToolCall", toolCall("android_tool_calendar-q", new JSONObject().put("action", "query")));
    host.answerPermissions(false);
    JSONObject data = host.result(id).getJSONObject("data");
    assertEquals("无法获取日历权限", data.getString("error"));
    AlertDialog dialog = waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog(), "the settings dialog");
    assertEquals("需要日历权限才能管理您的日程，请前往设置页面开启权限。", shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    host.idle();
    Intent settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The settings intent's data is package: followed by the app's package name, so it opens this
    // app's detail page.
    assertEquals("package:" + host.activity.getPackageName(), settings.getDataString());
  }

  @Test
  public void encyclopediaSearchPageGivesItemsAndTheirDetails() throws Exception {
    host = Host.start();
    BrowserView browser = host.activity.getBrowserView();
    // The search page's text starts with a header and numbers its items. Opened items add their
    // body text: the third item's body is present, the fourth's is not.
    String special = pageTextWhenReady(browser, base + "/search/none?word=长城");
    assertTrue(special, special.startsWith("=== 百度百科搜索结果 ==="));
    assertTrue(special, special.contains("2. 长城（电影）"));
    assertTrue(special, special.contains("长城（歌曲）是本词条的正文。"));
    assertFalse("only the first three items are opened", special.contains("长城（小说）是本词条的正文。"));

    // A plain item page gives its title line, a newline and its body, compared after trimming.
    String plain = pageTextWhenReady(browser, base + "/item/长城");
    assertEquals("长城\n长城是本词条的正文。", plain.trim());
  }

  /** Waits until the page's getLocationString finds a city in the cache. */
  private JSONObject cachedCity() {
    // getLocationString answers with an empty location until the cache is filled, so the probe
    // maps empty to null and waitUntil keeps pumping.
    return waitUntil(() -> {
      JSONObject d = host.call("TinaEventPlugin", "getLocationString", new JSObject()).getJSONObject("data");
      return d.getString("location").isEmpty() ? null : d;
    }, "the cached city");
  }

  @Test
  public void locationCacheComesFromTheIpLookupWithoutPermission() throws Exception {
    // Only the IP table has a city and no location permission is granted, so the cache is filled
    // from the IP lookup. The source field says so, and /json was requested at least once.
    ToolRoutes.cities.put("127.0.0.1", "上海");
    host = Host.start();
    JSONObject data = cachedCity();
    assertEquals("上海", data.getString("location"));
    assertEquals("ipinfo", data.getString("source"));
    assertTrue(StandIn.requests("/json").size() >= 1);
  }

  @Test
  public void locationCacheTakesTheAmapCityAndKeepsItAnHour() throws Exception {
    // Both a device fix and an IP city exist, and the geocoded city from the fix is the one
    // cached, with the other source.
    grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    placeDevice(39.9, 116.4, "北京市", "北京市", "东城区");
    ToolRoutes.cities.put("127.0.0.1", "上海");
    host = Host.start();
    JSONObject data = cachedCity();
    assertEquals("北京市", data.getString("location"));
    assertEquals("amap", data.getString("source"));
    // Counts IP lookups so far. The refresh further down must not add any.
    int lookups = StandIn.requests("/json").size();

    // Within the hour the cache answers alone; older, it answers and refreshes.
    android.content.SharedPreferences prefs = host.activity.getSharedPreferences("tina_location_cache", Context.MODE_PRIVATE);
    // Writing value and ts directly ages the entry. At 59 minutes it is under the hour: the call
    // returns 天津市, and after one second of idling the stored value is still 天津市, so no refresh
    // ran.
    prefs.edit().putString("value", "天津市").putLong("ts", System.currentTimeMillis() - 59 * 60 * 1000L).commit();
    assertEquals("天津市", host.call("TinaEventPlugin", "getLocationString", new JSObject()).getJSONObject("data").getString("location"));
    host.idleFor(Duration.ofSeconds(1));
    assertEquals("天津市", prefs.getString("value", ""));
    // At 61 minutes it is past the hour: the call still returns 天津市 at once, then a refresh stores
    // 北京市 from the device fix. The unchanged /json count shows the refresh did not use the IP
    // lookup.
    prefs.edit().putLong("ts", System.currentTimeMillis() - 61 * 60 * 1000L).commit();
    assertEquals("天津市", host.call("TinaEventPlugin", "getLocationString", new JSObject()).getJSONObject("data").getString("location"));
    waitUntil(() -> prefs.getString("value", "").equals("北京市") ? true : null, "the refreshed city");
    assertEquals(lookups, StandIn.requests("/json").size());
  }

  @Test
  public void browserViewActions() throws Exception {
    // Installed before Host.start. Its rows record what the save action inserts.
    MediaStoreStandIn media = MediaStoreStandIn.install();
    host = Host.start();
    BrowserView browser = host.activity.getBrowserView();
    String page = base + "/k?q=gamma";
    browser.loadUrl(page);
    browser.show();
    // Loading is done only when the URL matches and progress reaches 100.
    waitUntil(() -> page.equals(browser.getWebView().getUrl()) && browser.getWebView().getProgress() == 100 ? true : null, "the page");
    assertEquals(View.VISIBLE, browser.getVisibility());
    AtomicReference<String> js = new AtomicReference<>();
    // executeJavaScript and getPageText answer through callbacks, so results go into
    // AtomicReferences. Their get returns null until set, which waitUntil treats as not ready.
    browser.executeJavaScript("document.title", js::set);
    assertEquals("gamma - 股票搜索", waitUntil(js::get, "the script result"));
    AtomicReference<String> text = new AtomicReference<>();
    browser.getPageText(text::set);
    assertTrue(waitUntil(text::get, "the page text").contains("搜索“gamma”的行情结果"));

    // Desktop mode puts an X11 Linux agent in the user agent and turning it off removes it.
    // changeUserAgent must leave the agent ending in TinaBrowser/1.0.
    browser.setDesktopMode(true);
    assertTrue(browser.isDesktopModeEnabled());
    assertTrue(browser.getWebView().getSettings().getUserAgentString().contains("X11; Linux x86_64"));
    browser.setDesktopMode(false);
    assertFalse(browser.getWebView().getSettings().getUserAgentString().contains("X11"));
    browser.changeUserAgent();
    assertTrue(browser.getWebView().getSettings().getUserAgentString().endsWith(" TinaBrowser/1.0"));

    // In fullscreen with back mode 0, a back press only leaves fullscreen and the view stays
    // visible. With back mode 1 at the end, back hides the browser.
    browser.enterFullscreen();
    browser.setWindowScale(0.5f);
    assertEquals(0.5f, browser.getWindowScale(), 0f);
    browser.setBackMode(0);
    browser.handleBackPress();
    assertFalse(browser.isFullscreen());
    assertEquals(View.VISIBLE, browser.getVisibility());
    browser.setWindowHintText("双击全屏");
    assertEquals("双击全屏", find(browser, OverlayView.class).hintTextView.getText().toString());

    // An image page offers "保存图片", which saves the picture to Pictures/Tina.
    String image = base + "/media/40x30.png";
    browser.enterFullscreen();
    browser.loadUrl(image);
    waitUntil(() -> image.equals(browser.getWebView().getUrl()) && browser.getWebView().getProgress() == 100 ? true : null, "the image page");
    // The ⋯ button opens a PopupMenu, and on an image page item id 8 must exist. Its click is sent
    // through the shadow's listener.
    Host.withText(browser, "⋯").performClick();
    android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    assertNotNull(menu.getMenu().findItem(8));
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(8));
    // The save runs asynchronously, so the test waits for its toast and then expects exactly one
    // media row under Pictures/Tina with a tina_image_ name.
    assertEquals("已保存到相册", waitUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.getTextOfLatestToast() : null, "the save"));
    assertEquals(1, media.rows.size());
    assertTrue(media.rows.get(0).getAsString("_display_name").startsWith("tina_image_"));
    assertEquals("Pictures/Tina", media.rows.get(0).getAsString("relative_path"));

    browser.setBackMode(1);
    browser.handleBackPress();
    assertEquals(View.GONE, browser.getVisibility());
  }

  // ---- helpers ----

  private JSONObject toolCall(String cmdId, JSONObject content) throws Exception {
    // content goes in as its toString text, so the plugin receives a string field that it must
    // parse.
    return new JSONObject().put("cmdId", cmdId).put("content", content.toString());
  }

  /** Makes the tool call over the bridge and gives the tool's answer (the resolved data). */
  private JSONObject tool(String cmdId, JSONObject content) throws Exception {
    // Bridge-level success is asserted here, so callers see a tool failure only through the
    // returned data's own success and error fields.
    JSONObject r = host.call("TinaEventPlugin", "executeToolCall", toolCall(cmdId, content));
    assertTrue(r.toString(), r.getBoolean("success"));
    return r.getJSONObject("data");
  }

  /** Pumps the main looper, its clock following real time, until the probe gives a value (60 s at most). */
  private <T> T waitUntil(Host.Probe<T> probe, String what) {
    // 60_000 ms is the 60 second limit. The what text names the condition in the timeout failure.
    return host.waitFor(60_000, probe, what);
  }


  /**
   * The load is issued, then the ready callback is registered. Its text lands in the reference,
   * which waitUntil polls until it is non-null.
   */
  private String pageTextWhenReady(BrowserView browser, String url) {
    AtomicReference<String> text = new AtomicReference<>();
    browser.loadUrl(url);
    browser.getPageTextWhenReady(text::set);
    return waitUntil(text::get, "the page text of " + url);
  }

  /** The next started activity with this action (the permission dialog's own intent comes first). */
  private Intent started(String action) {
    // Drains started intents in order and discards any with another action. It returns null when
    // none match, which assertNotNull then reports.
    for (Intent i; (i = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
      if (action.equals(i.getAction())) return i;
    }
    return null;
  }

  private static void grant(String... permissions) {
    // Grants go to the application's shadow, so they must come before the code that checks them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
  }

  /** Gives the device a GPS fix and the geocoder its address. */
  private static void placeDevice(double lat, double lon, String province, String city, String district) {
    Context app = RuntimeEnvironment.getApplication();
    android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // The fix is stamped with the current time and 5 m accuracy and set as the GPS provider's last
    // known location.
    Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
    fix.setLatitude(lat);
    fix.setLongitude(lon);
    fix.setAccuracy(5f);
    fix.setTime(System.currentTimeMillis());
    shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    Address address = new Address(Locale.CHINA);
    address.setAdminArea(province);
    address.setLocality(city);
    address.setSubLocality(district);
    address.setCountryName("中国");
    address.setAddressLine(0, province + city + district);
    address.setLatitude(lat);
    address.setLongitude(lon);
    // Added to GeocoderStandIn.places, which setUp empties before each test.
    GeocoderStandIn.places.add(address);
  }

  /**
   * Depth-first search: the root itself is tested first, then children in index order. The first
   * match is returned, or null if there is none.
   */
  private static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) return type.cast(root);
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Reflection with setAccessible reaches private statics. set(null, ...) works only for static
   * fields, and a wrong name throws NoSuchFieldException out of setUp.
   */
  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }
}
