// Stand-in for the Android WebView engine: a Robolectric shadow that hands pages to HtmlUnit (client callbacks, JavaScript, JS interfaces).
package tina.stand;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebConnection;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.htmlunit.javascript.host.Window;
import org.htmlunit.util.NameValuePair;
import org.htmlunit.util.UrlUtils;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HtmlUnitWebView extends ShadowWebView {
    private static final String TAG = "HtmlUnitWebView";
    /** HtmlUnit's Storage has no enumerable items: JSON gets them as a browser's does. */
    private static final String STORAGE_AS_JSON = "if(window.Storage&&!Storage.prototype.toJSON)Storage.prototype.toJSON=function(){"
            + "var o={};for(var i=0;i<this.length;i++){var k=this.key(i);o[k]=this.getItem(k);}return o;};";
    @RealObject WebView real;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private WebClient client;
    private String url;
    private String title;
    private int progress = 100;
    private String mainFrameUrl;
    private volatile boolean ownLoad;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    private int navigations;

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, new HashMap<>());
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // An empty URL is no address: nothing is loaded, as in Android's WebView.
        if (url != null && !url.isEmpty()) navigate(url, null, true);
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        navigate(baseUrl == null ? "about:blank" : baseUrl, data);
    }

    @Implementation
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        navigate("about:blank", "base64".equals(encoding) ? new String(android.util.Base64.decode(data, 0), StandardCharsets.UTF_8) : data);
    }

    @Implementation
    protected void reload() {
        super.reload();
        if (url != null) navigate(url, null);
    }

    @Implementation
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    protected void goBack() {
        if (index > 0) navigate(history.get(--index), null);
    }

    @Implementation
    protected boolean canGoForward() {
        return index < history.size() - 1;
    }

    @Implementation
    protected void goForward() {
        if (index < history.size() - 1) navigate(history.get(++index), null);
    }

    /** Keeps only the current entry, as Android does. */
    @Implementation
    protected void clearHistory() {
        super.clearHistory();
        if (index >= 0) {
            String current = history.get(index);
            history.clear();
            history.add(current);
            index = 0;
        }
    }

    /** A new entry after the current one; the forward entries go. A load of the URL already current replaces its entry. */
    private void visited(String target) {
        if (index >= 0 && history.get(index).equals(target)) return;
        while (history.size() > index + 1) history.remove(history.size() - 1);
        history.add(target);
        index = history.size() - 1;
    }

    @Implementation
    protected String getUrl() {
        return url;
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
        // Android's WebView shows an added object to the page only after the next load. This stub
        // also puts it into the current page at once, so scripts already running can call it.
        if (client != null) expose(client.getCurrentWindow(), name, object);
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    /** Runs the script in the current page on the main looper; the callback gets its value as JSON, as Android gives it. */
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> {
            String json = "null";
            Page current = client == null ? null : client.getCurrentWindow().getEnclosedPage();
            if (current instanceof HtmlPage) {
                String wrapped = STORAGE_AS_JSON + "(function(r){return r===undefined?null:JSON.stringify(r);})((0,eval)(" + JSONObject.quote(script) + "))";
                try {
                    Object r = ((HtmlPage) current).executeJavaScript(wrapped).getJavaScriptResult();
                    if (r instanceof CharSequence) json = r.toString();
                } catch (RuntimeException e) {
                    Log.w(TAG, "script failed: " + e);
                }
            }
            if (callback != null) callback.onReceiveValue(json);
        });
    }

    /** Empties the engine's cache, so the next load fetches every resource again. */
    @Implementation
    protected void clearCache(boolean includeDiskFiles) {
        super.clearCache(includeDiskFiles);
        if (client != null) client.getCache().clear();
    }

    @Implementation
    protected void destroy() {
        super.destroy();
        if (client != null) client.close();
        client = null;
    }

    private void navigate(String target, String html) {
        navigate(target, html, false);
    }

    /** Android loads asynchronously: the URL is current at once, the page comes on the main looper; a newer load replaces one not yet started, which then leaves no history entry. */
    private void navigate(String target, String html, boolean entry) {
        url = target;
        progress = 0;
        int n = ++navigations;
        main.post(() -> {
            if (n != navigations) return;
            if (entry) visited(target);
            load(target, html);
        });
    }

    private void load(String target, String html) {
        WebViewClient c = getWebViewClient();
        if (c != null) c.onPageStarted(real, target, null);
        try {
            if (client == null) {
                client = new WebClient(BrowserVersion.CHROME) {
                    /** A navigation the page starts (link, location, form) asks shouldOverrideUrlLoading first, as Android does. */
                    @Override
                    public void download(WebWindow window, String target, WebRequest req, boolean checkHash, String attachment, String description) {
                        boolean self = target == null || target.isEmpty() || "_self".equals(target) || "_top".equals(target);
                        WebViewClient c = getWebViewClient();
                        if (!ownLoad && self && window == getCurrentWindow() && c != null
                                && c.shouldOverrideUrlLoading(real, request(req.getUrl().toString(), req.getHttpMethod().name(), req.getAdditionalHeaders()))) return;
                        super.download(window, target, req, checkHash, attachment, description);
                    }

                    @Override
                    public Page loadWebResponseInto(WebResponse response, WebWindow window, String attachment) throws IOException {
                        if (ownLoad || window != getCurrentWindow()) return super.loadWebResponseInto(response, window, attachment);
                        String target = response.getWebRequest().getUrl().toString();
                        url = target;
                        progress = 0;
                        WebViewClient c = getWebViewClient();
                        main.post(() -> {
                            visited(target);
                            if (c != null) c.onPageStarted(real, target, null);
                        });
                        Page page = super.loadWebResponseInto(response, window, attachment);
                        finished(page, target);
                        return page;
                    }
                };
                client.getOptions().setCssEnabled(false);
                client.getOptions().setThrowExceptionOnScriptError(false);
                client.getOptions().setThrowExceptionOnFailingStatusCode(false);
                client.getOptions().setPrintContentOnFailingStatusCode(false);
                client.setWebConnection(new Conn());
                client.setJavaScriptEngine(new JavaScriptEngine(client) {
                    @Override
                    public void initialize(WebWindow window, Page newPage) {
                        super.initialize(window, newPage);
                        // Each page gets a new window scope: the interfaces are put there before its scripts run.
                        for (Map.Entry<String, Object> i : interfaces.entrySet()) expose(window, i.getKey(), i.getValue());
                    }
                });
                frame();
            }
            mainFrameUrl = target;
            ownLoad = true;
            Page page = html != null ? client.loadWebResponseInto(new StringWebResponse(html, UrlUtils.toUrlUnsafe(target)), client.getCurrentWindow()) : client.getPage(target);
            ownLoad = false;
            finished(page, target);
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + target + ": " + e);
            // Android replaces the page with an (empty) error page, reports the error, then finishes the load.
            Page error = null;
            try {
                error = client.loadWebResponseInto(new StringWebResponse("", UrlUtils.toUrlUnsafe(target)), client.getCurrentWindow());
            } catch (IOException ignored) {
            }
            ownLoad = false;
            // The error code is always ERROR_CONNECT here, whatever the failure, while Android
            // reports a code that matches the cause, such as ERROR_HOST_LOOKUP for an unknown
            // host.
            if (c != null) c.onReceivedError(real, request(target, "GET", new HashMap<>()), new WebResourceError() {
                @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
                @Override public CharSequence getDescription() { return String.valueOf(e.getMessage()); }
            });
            finished(error, target);
        }
    }

    /** The display's frame about every 16 ms while the view lives: the page's pending animation frames run, as in Android's WebView. */
    private void frame() {
        main.postDelayed(() -> {
            if (client == null) return;
            try {
                Object window = client.getCurrentWindow().getScriptableObject();
                if (window instanceof Window) ((Window) window).animateAnimationsFrames();
            } catch (RuntimeException e) {
                Log.w(TAG, "animation frame failed: " + e);
            }
            frame();
        }, 16);
    }

    /** Reports the loaded page: url, title, a main-frame HTTP error (status 400 or more), progress 100, then onPageFinished, on the main looper. */
    private void finished(Page page, String target) {
        WebResponse response = page == null ? null : page.getWebResponse();
        if (page != null) {
            url = page.getUrl().toString().equals("about:blank") ? target : page.getUrl().toString();
            title = page instanceof HtmlPage ? ((HtmlPage) page).getTitleText() : "";
        }
        String done = url;
        String doneTitle = title;
        main.post(() -> {
            WebViewClient c = getWebViewClient();
            if (c != null && response != null && response.getStatusCode() >= 400) {
                Map<String, String> headers = new HashMap<>();
                for (NameValuePair h : response.getResponseHeaders()) headers.put(h.getName(), h.getValue());
                // The request passed here always has method GET and no headers, whatever request
                // fetched the page, unlike Android, which passes the request that failed.
                c.onReceivedHttpError(real, request(target, "GET", new HashMap<>()), new WebResourceResponse(true, response.getContentType(),
                        response.getContentCharset().name(), response.getStatusCode(), response.getStatusMessage(), headers,
                        new java.io.ByteArrayInputStream(response.getContentAsString().getBytes(response.getContentCharset()))));
            }
            progress = 100;
            WebChromeClient chrome = getWebChromeClient();
            if (chrome != null) {
                chrome.onProgressChanged(real, 100);
                if (doneTitle != null) chrome.onReceivedTitle(real, doneTitle);
            }
            if (c != null) c.onPageFinished(real, done);
        });
    }

    /** Makes the object's @JavascriptInterface methods callable from the page as window[name].method(...). */
    private static void expose(WebWindow window, String name, Object object) {
        Scriptable scope = (Scriptable) window.getScriptableObject();
        if (scope == null) return;
        NativeObject holder = new NativeObject();
        holder.setParentScope(scope);
        holder.setPrototype(ScriptableObject.getObjectPrototype(scope));
        for (Method m : object.getClass().getMethods()) {
            if (!m.isAnnotationPresent(JavascriptInterface.class)) continue;
            BaseFunction fn = new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
                @Override
                public Object call(Context cx, Scriptable s, Scriptable thisObj, Object[] args) {
                    Class<?>[] types = m.getParameterTypes();
                    Object[] in = new Object[types.length];
                    for (int i = 0; i < types.length; i++) in[i] = fromJs(i < args.length ? args[i] : Undefined.instance, types[i]);
                    try {
                        Object out = m.invoke(object, in);
                        return out == null ? Undefined.instance : out instanceof Character ? out.toString() : out;
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, name + "." + m.getName() + " failed", e.getCause() == null ? e : e.getCause());
                        return Undefined.instance;
                    }
                }
            };
            ScriptableObject.putProperty(holder, m.getName(), fn);
        }
        ScriptableObject.putProperty(scope, name, holder);
    }

    private static Object fromJs(Object v, Class<?> type) {
        boolean missing = v == null || v instanceof Undefined;
        if (type == String.class) return missing ? null : Context.toString(v);
        if (type == boolean.class || type == Boolean.class) return !missing && Context.toBoolean(v);
        double d = missing ? 0 : Context.toNumber(v);
        if (type == int.class || type == Integer.class) return (int) d;
        if (type == long.class || type == Long.class) return (long) d;
        if (type == float.class || type == Float.class) return (float) d;
        if (type == double.class || type == Double.class) return d;
        return missing ? null : v;
    }

    private WebResourceRequest request(String target, String method, Map<String, String> headers) {
        // isForMainFrame is true whenever the URL equals the last URL this stub loaded itself, so
        // a subresource at that address also counts as main frame, unlike Android, which knows the
        // frame of each request.
        boolean mainFrame = target.equals(mainFrameUrl);
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(target); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            // isRedirect and hasGesture are fixed at false in this stub, while Android reports
            // whether the request followed a server redirect or a user gesture.
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /** Each request asks the WebViewClient first, as Android does; the rest goes over HttpURLConnection. */
    private class Conn implements WebConnection {
        @Override
        public WebResponse getResponse(WebRequest req) throws IOException {
            long t = System.currentTimeMillis();
            WebViewClient c = getWebViewClient();
            if (c != null) {
                WebResourceResponse r = c.shouldInterceptRequest(real, request(req.getUrl().toString(), req.getHttpMethod().name(), req.getAdditionalHeaders()));
                if (r != null) {
                    InputStream in = r.getData();
                    byte[] body = in == null ? new byte[0] : in.readAllBytes();
                    List<NameValuePair> h = new ArrayList<>();
                    if (r.getResponseHeaders() != null) for (Map.Entry<String, String> e : r.getResponseHeaders().entrySet()) h.add(new NameValuePair(e.getKey(), e.getValue()));
                    String type = r.getMimeType() == null ? "application/octet-stream" : r.getMimeType();
                    h.add(new NameValuePair("Content-Type", r.getEncoding() == null ? type : type + "; charset=" + r.getEncoding()));
                    return new WebResponse(new WebResponseData(body, r.getStatusCode(), String.valueOf(r.getReasonPhrase()), h), req, System.currentTimeMillis() - t);
                }
            }
            String host = req.getUrl().getHost();
            // Only loopback hosts are reached, and any other host fails as unknown, unlike
            // Android's WebView, which would look it up and connect over the network.
            if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("[::1]")) {
                throw new java.net.UnknownHostException(host + " (the device's only network is the stand-in server)");
            }
            HttpURLConnection con = (HttpURLConnection) req.getUrl().openConnection();
            con.setRequestMethod(req.getHttpMethod().name());
            String agent = real.getSettings().getUserAgentString();
            if (agent != null && !agent.isEmpty()) con.setRequestProperty("User-Agent", agent);
            for (Map.Entry<String, String> e : req.getAdditionalHeaders().entrySet()) con.setRequestProperty(e.getKey(), e.getValue());
            String body = req.getRequestBody();
            if (body == null && !req.getRequestParameters().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (NameValuePair p : req.getRequestParameters()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
                body = sb.toString();
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (body != null) {
                con.setDoOutput(true);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = con.getResponseCode();
            InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
            byte[] data = in == null ? new byte[0] : in.readAllBytes();
            List<NameValuePair> h = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) if (e.getKey() != null) for (String v : e.getValue()) h.add(new NameValuePair(e.getKey(), v));
            return new WebResponse(new WebResponseData(data, code, con.getResponseMessage(), h), req, System.currentTimeMillis() - t);
        }

        @Override
        public void close() {
        }
    }
}
