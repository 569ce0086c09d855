/*
 * Hosts the app's Capacitor web UI as the main screen and wires native services around it.
 * onCreate registers plugins before super.onCreate builds the bridge and WebView, then configures
 * that WebView, wraps its client with a resource-intercepting one, applies edge-to-edge insets,
 * adds two hidden browser overlays and a back handler. Incoming intents are split: share intents
 * (send, send-multiple, or view of content, file or web URIs) are copied into a cache folder,
 * packed into JSON payloads held in pendingExternalSharePayloads and pushed to the page as a JS
 * event once the WebView has a URL; other intents with a data URI become an app_deep_link JS
 * event. A static instance field exposes the activity to other code, and lifecycle callbacks send
 * analytics events and release services on destroy.
 */
package tina.chat;

import reporting.EventReporter;

import dispatch.EventDispatcher;

import app.task.TaskRunnable;

import permission.PermissionRequest;

import callback.PermissionCallback;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewLocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tina.chat.browser.BrowserView;
import tina.chat.browser.BrowserViewForSearch;
import tina.chat.push.PushServiceManager;
import tina.chat.update.SilentUpdateManager;
import tina.chat.update.UpdatePlugin;

/**
 * Extends the Capacitor bridge activity, so getBridge() returns null until super.onCreate has run;
 * most WebView access below checks the bridge and its WebView for null first.
 */
public class MainActivity extends BridgeActivity {

    /**
     * Set in onCreate and not reset in onDestroy, so getMainActivity returns whichever instance
     * was created most recently.
     */
    private static MainActivity instance;
    private static final String TAG = "MainActivity";
    private SilentUpdateManager updateManager;
    private UmamiTracker umamiTracker;
    private BrowserView browserView;
    private BrowserViewForSearch browserViewForSearch; // 用于搜索的BrowserView实例
    /**
     * Released through cleanup when the activity is destroyed.
     */
    private PushServiceManager pushServiceManager; // 推送服务管理器

    /** 待投递到 WebView 的外部分享 JSON，每条均带 id */
    private final ArrayList<String> pendingExternalSharePayloads = new ArrayList<>();
    /**
     * Token of the last share intent that was turned into a payload; when the next share intent
     * yields an equal token it is skipped, which keeps onCreate, onNewIntent and onResume from
     * queuing the same share twice.
     */
    private String lastHandledExternalShareToken = "";
    /** 已处理过的 Intent（onNewIntent 或 onResume） */
    private Intent resumedIntent;
    /**
     * 主线程 Handler，用于延迟重试投递外部分享内容。
     */
    private final Handler mainHandler = new Handler();

    /**
     * Order matters: SDK setup, analytics, launch-intent handling and plugin registration happen
     * before super.onCreate, and every step that touches getBridge() comes after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before instance is set and before the bridge exists, and the launch intent below is
        // handled in the same state: a deep link is dropped with a warning, while a share payload
        // stays queued and its retry loop waits for the WebView.
        initValnoRoSDK();
        // 设置实例
        instance = this;
        // 处理启动 intent
        handleIncomingIntent(getIntent());
        // 安装 Java 崩溃上报钩子
        CrashReporter.install();
        // The native reporter receives the URL that ServerSetting.url derives from
        // BuildConfig.API_BASE_URL; it is set up right after the Java crash hook so both are
        // active before the UI is built.
        NativeErrorReporter.getInstance().init(this, ServerSetting.url(BuildConfig.API_BASE_URL));

        // Logged only after the SDK, intent and crash-reporting steps above have already run.
        Log.d(TAG, "=== MainActivity onCreate 开始 ===");

        // 初始化 Umami 统计 SDK
        initUmami();


        // 注册插件（在super.onCreate()之前）
        registerPlugin(NativeInputPlugin.class);

        // 初始化静默更新管理器
        initUpdateManager();

        // Each registerPlugin call must stay above super.onCreate, where Capacitor builds the
        // bridge from the registered plugin classes.
        registerPlugin(EventPlugin.class);
        registerPlugin(UpdatePlugin.class);
        registerPlugin(FusionAuthPlugin.class);
        registerPlugin(NativeWebViewPlugin.class);
        registerPlugin(NativeViewPlugin.class);
        registerPlugin(MultiWebViewPlugin.class);
        registerPlugin(SharePlugin.class);
        registerPlugin(ImageSharePlugin.class);
        registerPlugin(CameraPlugin.class);
        registerPlugin(PhotoBrowserPlugin.class);
        // Builds the bridge and its WebView; everything below may use getBridge().
        super.onCreate(savedInstanceState);

        // 记录原生输入框初始化状态
        initializeNativeInputBasedOnLoginStatus();

        // Needs the bridge, so it must stay after super.onCreate; it fixes text zoom, hands the
        // WebView to the JS injector and installs the wrapping WebView client.
        initWebviewJS();

        // 检查并显示自定义Web包目录状态
        checkAndLoadCustomWebPath();

        // 初始化推送服务
        initPushService();

        // 设置窗口插入适配
        setupWindowInsets();

        // 初始化 BrowserView
        initBrowserView();
        // Both overlays are added after the inset listener is set, on top of the Capacitor
        // content, and start hidden; the back handler registered next consults only browserView.
        initBrowserViewForSearch();
        
        // 注册返回键处理
        setupBackPressedHandler();
        // 预加载GlobalInfoManager中的Casdoor Token
        initGlobalInfoManager();
    }

    /**
     * 初始化数据 SDK 并发送首个事件
     */
    private void initValnoRoSDK() {
        // Config init runs first; then one event holding a label and a value is wrapped in a
        // TaskRunnable and handed to the dispatcher.
        ValnoRoSDKConfig.initValnoRoSDK(this);
        JSONObject event = new JSONObject();
        try {
            event.put("lable", "\u7b2c\u2f00\u6b65");
            event.put("value", "\u63a5\u2f1d\u8bf7\u6c42");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Double-checked creation under the class lock makes sure an EventReporter exists before
        // the task is dispatched, without two threads each creating one.
        if (EventReporter.instance == null) {
            synchronized (EventReporter.class) {
                if (EventReporter.instance == null) {
                    EventReporter.instance = new EventReporter();
                }
            }
        }
        // The dispatcher decides when the task runs; this method returns without waiting for it.
        EventDispatcher.getInstance().dispatch(new TaskRunnable(5, event));
        Log.e(TAG, "== sendEvent");
    }

    /**
     * Makes sure a persistent anonymous id exists in the tina_umami preferences, then sends the
     * first analytics event of the launch.
     */
    private void initUmami() {
        try {
            // 初始化 Umami
            UmamiTracker.init(this);

            // 检查是否需要生成新的 AnonymousId
            SharedPreferences prefs = getSharedPreferences("tina_umami", MODE_PRIVATE);
            // A missing key and an empty stored value are treated the same, so either leads to a
            // new id.
            String savedAnonymousId = prefs.getString("anonymous_id", "");

            // A new id is android_anonymous_id_ followed by a random UUID; once stored, later
            // launches find it and keep it.
            if (savedAnonymousId.isEmpty()) {
                // 生成新的匿名用户ID并持久化
                SharedPreferences.Editor editor = prefs.edit();
                String newAnonymousId = "android_anonymous_id_" + UUID.randomUUID().toString();
                editor.putString("anonymous_id", newAnonymousId);
                // apply writes in the background; the id is not read back or passed to the tracker
                // in this method.
                editor.apply();
            }

            // 发送匿名ID创建事件
            UmamiTracker.getInstance().trackCustomEvent(
                "android/index",
                "Tina Android 首页",
                "app_anonymous_id-created",
                null
            );

        } catch (RuntimeException e) {
            // Any runtime failure from the tracker is rethrown wrapped, so it aborts onCreate
            // instead of being logged and skipped.
            throw new RuntimeException(e);
        }

    }
    
    /**
     * 初始化静默更新管理器
     */
    private void initUpdateManager() {
        // The singleton is bound to this activity; the listener set next only logs, and the
        // startup check is posted to run three seconds later so it stays off the launch path.
        updateManager = SilentUpdateManager.getInstance(this);
        updateManager.setUpdateListener(new SilentUpdateManager.UpdateListener() {
            @Override
            public void onUpdateCheckStarted() {
                Log.d(TAG, "Update check started");
            }
            
            @Override
            public void onUpdateAvailable(String currentVersion, String newVersion) {
                Log.d(TAG, "Update available: " + currentVersion + " -> " + newVersion);
            }
            
            @Override
            public void onNoUpdateAvailable() {
                Log.d(TAG, "No update available");
            }
            
            @Override
            public void onUpdateDownloadStarted(String version) {
                Log.d(TAG, "Update download started: " + version);
            }
            
            @Override
            public void onUpdateDownloadProgress(int progress) {
                Log.d(TAG, "Update download progress: " + progress + "%");
            }
            
            @Override
            public void onUpdateDownloadCompleted(String version) {
                Log.d(TAG, "Update download completed: " + version);
            }
            
            @Override
            public void onUpdateInstalled(String version) {
                Log.d(TAG, "Update installed: " + version);
            }
            
            @Override
            public void onUpdateError(String error) {
                Log.e(TAG, "Update error: " + error);
            }
        });
        
        // 延迟3秒检查更新
        new Handler().postDelayed(() -> updateManager.checkForUpdatesOnStartup(), 3000);
    }

    /**
     * Must run after super.onCreate because it reads the bridge's WebView; it also ends by
     * replacing the WebView client through setupCustomWebViewServer.
     */
    private void initWebviewJS() {

            // 设置文字缩放为100%
            if(this.getBridge() != null && this.getBridge().getWebView() != null) {
                // Text zoom fixed at 100 means the system font-size setting does not rescale the
                // page layout.
                this.getBridge().getWebView().getSettings().setTextZoom(100);
            }

            // Unlike the zoom step this call is not null-guarded, so it relies on the bridge and
            // WebView already existing.
            WebViewJSInjector.init(this, this.getBridge().getWebView());

            // 禁用WebView调试
            WebView.setWebContentsDebuggingEnabled(false);
            // setWebContentsDebuggingEnabled is a static WebView switch, so it applies to every
            // WebView in the process, including the browser overlays.
            Log.d(TAG, "WebView debugging disabled for release build");

            // 注册CustomWebViewLocalServer以支持自定义资源加载
            setupCustomWebViewServer();

    }

    /**
     * 初始化推送服务
     */
    private void initPushService() {
        // Singleton bound to this activity; the manager is released in cleanup on destroy.
        pushServiceManager = PushServiceManager.getInstance(this);
        pushServiceManager.initializePushService();
    }

    /**
     * 设置窗口插入适配（沉浸式状态栏 + 刘海屏处理）
     */
    private void setupWindowInsets() {
        // Draws behind the system bars and then pads the content root by bar and cutout sizes, so
        // the web UI is not hidden under them.
        Window window = getWindow();

        // 1. 启用边到边布局
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // 2. 设置状态栏背景颜色
        window.setStatusBarColor(android.graphics.Color.parseColor("#f6f6f6"));

        // 3. 设置导航栏背景颜色
        window.setNavigationBarColor(Color.TRANSPARENT);

        // A null controller simply leaves the status bar icon style unchanged.
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            // true = 白底黑字，false = 黑底白字
            insetsController.setAppearanceLightStatusBars(true);
        }

        // 4. 监听并适配系统窗口插入
        View rootView = findViewById(android.R.id.content);

        // Same colour as the status bar, so the padded strip under the bar blends with it.
        rootView.setBackgroundColor(Color.parseColor("#f6f6f6"));

        // The listener runs again on every inset change, such as rotation or the keyboard opening
        // and closing, and recomputes the padding each time.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {

            // IgnoringVisibility reports bar sizes even while bars are hidden, so the top padding
            // does not jump when the bars toggle.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.systemBars()
            );

            // includeCutout: 适配刘海屏
            Insets cutout = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout());

            // 系统手势区域（未参与内边距计算）
            Insets g = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures());

            // 键盘区域

            Insets keyboard = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

            // Bottom padding is chosen by keyboard visibility, not by the size of the keyboard
            // insets alone.
            boolean isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());


            // 应用内边距
            // insets已经包含系统栏，cutout需要单独处理
            int left = Math.max(insets.left, cutout.left);
            // Each side takes the larger of bar and cutout, e.g. a 24 px status bar under an 80 px
            // notch gives 80 px of top padding.
            int right =  Math.max(insets.right, cutout.right);
            int top = Math.max(insets.top, cutout.top);
            // Bottom ignores the navigation bar and equals the keyboard height only while it
            // shows, e.g. 0 when hidden and 900 for a 900 px keyboard, which lifts the web content
            // above the keyboard.
            int bottom = isKeyboardVisible ? keyboard.bottom : 0;

            // Padding goes on android.R.id.content itself, so the browser overlays added to it
            // later are inset the same way.
            v.setPadding(left, top, right, bottom);

            // 返回insets让子View的listener也能被调用
            return windowInsets;
        });
    }

    /**
     * Only forwards to the bridge activity, which routes results to Capacitor plugins.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static so other screens can pass their own activity: it binds the manager to that activity,
     * destroys the current session, then fetches a token on a new thread and calls init back on
     * the UI thread.
     */
    public static void initFusionAuthSDK(Activity activity) {
        // --- 初始化 FusionAuth SDK ---
        FusionAuthManager.getInstance(activity).setActivity(activity);
        // Runs before the token fetch, so init on the UI thread always follows a destroy.
        FusionAuthManager.getInstance(activity).destroy();
        // The try covers only creating and starting the thread; an exception thrown inside the
        // background thread is not caught here.
        try {
            new Thread(() -> {
                TokenActionFactory.getToken(activity.getApplicationContext());
                // 回到主线程初始化 FusionAuth
                activity.runOnUiThread(() -> FusionAuthManager.getInstance(activity).init());
            }).start();
            // Logged as soon as the thread starts, before the token fetch or init has finished.
            Log.d(TAG, "融合认证SDK初始化开始");
        } catch (Exception e) {
            Log.e(TAG, "初始化融合认证SDK失败", e);
        }
        // --- FusionAuth SDK 初始化结束 ---
    }

    /**
     * 延迟3秒检查自定义Web包目录
     * 注意：CustomWebViewLocalServer会自动处理自定义资源加载
     */
    private void checkAndLoadCustomWebPath() {
        // Posted three seconds after onCreate; if updateManager is null nothing is logged or
        // checked.
        new Handler().postDelayed(() -> {
            try {
                if (updateManager != null) {
                    // A non-null path means a downloaded web bundle is in use; verification then
                    // waits another two seconds, so it runs about five seconds after launch.
                    String currentWebPath = updateManager.getCurrentWebPath();
                    if (currentWebPath != null) {
                        Log.d(TAG, "Custom web path detected: " + currentWebPath);
                        Log.d(TAG, "WebView will load from custom path via local server");
                        // 给WebView一些时间加载新内容，然后验证
                        verifyWebViewContent();
                    } else {
                        Log.d(TAG, "No custom web path, using default");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to check custom web path", e);
            }
        }, 3000);
    }

    /**
     * 验证WebView是否正确加载了自定义内容
     */
    private void verifyWebViewContent() {
        // Diagnostics only: logs the current URL, then asks the page for its URL, title and time,
        // which arrives later as a JSON string in the callback.
        new Handler().postDelayed(() -> {
            try {
                // 检查WebView的当前URL
                if (this.getBridge() != null && this.getBridge().getWebView() != null) {
                    String currentUrl = this.getBridge().getWebView().getUrl();
                    Log.d(TAG, "Current WebView URL: " + currentUrl);

                    // 检查WebView的title或内容
                    this.getBridge().getWebView().evaluateJavascript("JSON.stringify({url: document.URL, title: document.title, timestamp: Date.now()})",
                        value -> Log.d(TAG, "WebView content info: " + value));
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to verify WebView content", e);
            }
        }, 2000); // 延迟2秒验证
    }

    /**
     * 注册CustomWebViewLocalServer以支持自定义资源加载
     */
    private void setupCustomWebViewServer() {
        // Reads the bridge's private localServer field by reflection; if that field does not exist
        // the exception is logged and the existing WebView client stays in place.
        try {
            if (this.getBridge() != null && this.getBridge().getWebView() != null) {
                // 获取Capacitor的内置LocalServer
                java.lang.reflect.Field localServerField = this.getBridge().getClass().getDeclaredField("localServer");
                localServerField.setAccessible(true);
                // A null server skips setup, leaving Capacitor's default loading in effect.
                WebViewLocalServer defaultLocalServer = (WebViewLocalServer) localServerField.get(this.getBridge());

                if (defaultLocalServer != null) {
                    // 创建自定义的LocalServer，它会在需要时自动使用自定义资源
                    CustomWebViewLocalServer customLocalServer = new CustomWebViewLocalServer(
                        this, this.getBridge(), defaultLocalServer, updateManager
                    );

                    // The custom server is handed to a wrapping WebView client rather than put
                    // back into the bridge field; each call wraps whatever client the WebView has
                    // at that moment.
                    setupCustomWebViewClient(customLocalServer);
                    Log.d(TAG, "Custom WebView local server setup completed");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to setup custom WebView server", e);
        }
    }

    /**
     * 设置自定义WebViewClient以处理资源拦截
     */
    private void setupCustomWebViewClient(CustomWebViewLocalServer customLocalServer) {
        try {
            if (this.getBridge() != null && this.getBridge().getWebView() != null) {
                // 获取当前的WebViewClient
                android.webkit.WebView webView = this.getBridge().getWebView();
                // WebView.getWebViewClient exists from Android 8.0; the current client is kept so
                // the wrapper can pass through what it does not intercept.
                android.webkit.WebViewClient currentClient = webView.getWebViewClient();

                // 创建自定义的WebViewClient，包装当前的client
                webView.setWebViewClient(new CustomWebViewClient(currentClient, customLocalServer));

                Log.d(TAG, "Custom WebViewClient setup completed");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to setup custom WebViewClient", e);
        }
    }

    /**
     * 重新加载WebView以使用新版本
     */
    public void reloadWebViewWithNewVersion() {
        // Callable from any thread: only the null checks run on the caller's thread and the
        // WebView work is posted to the UI thread.
        try {
            Log.d(TAG, "Reloading WebView with new version");

            if (this.getBridge() != null && this.getBridge().getWebView() != null) {
                // 必须在主线程执行UI操作
                this.runOnUiThread(() -> {
                    // Cache is cleared first so the reload cannot serve files of the previous
                    // bundle, then the client chain is rebuilt before the reload.
                    getBridge().getWebView().clearCache(true);
                    getBridge().getWebView().clearHistory();
                    setupCustomWebViewServer();
                    getBridge().getWebView().reload();
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to reload WebView", e);
        }
    }

    /**
     * 强制刷新WebView内容
     */
    public void forceRefreshWebView() {
        // 重新加载WebView以使用新版本
        reloadWebViewWithNewVersion();
    }
    
    /**
     * 手动触发检查更新
     */
    public void manualCheckUpdate() {
        // Does nothing until initUpdateManager has run.
        if (updateManager != null) {
            updateManager.checkForUpdatesManually();
        }
    }
    
    /**
     * 回滚到默认包
     */
    public void rollbackToDefault() {
        if (updateManager != null) {
            // recreate rebuilds the activity and its bridge, so the default bundle loads from
            // scratch; the old instance's onDestroy runs cleanup.
            updateManager.rollbackToDefault();
            // 重建 Activity 以应用回滚
            recreate();
        }
    }

    /**
     * 清理推送服务资源和旧版本
     */
    private void cleanup() {
        // Each service is released only if it was created, so cleanup works after a partial
        // onCreate.
        if (pushServiceManager != null) {
            pushServiceManager.cleanup();
        }
        if (updateManager != null) {
            updateManager.cleanupOldVersions();
        }
        // funASRManager is a static field on WebViewJSInjector, so this releases an object shared
        // by every activity instance.
        if (WebViewJSInjector.funASRManager != null) {
            WebViewJSInjector.funASRManager.cleanup();
        }
    }


    @Override
    public void onDestroy() {
        // super runs first, then push, update and speech resources are released, then the
        // FusionAuth session.
        super.onDestroy();

        // 清理推送服务和更新资源
        cleanup();

        // 清理FusionAuth资源
        if (FusionAuthManager.getInstance(this) != null) {
            FusionAuthManager.getInstance(this).destroy();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent and resumedIntent marks it handled, so
        // the onResume that follows does not process it again.
        super.onNewIntent(intent);
        setIntent(intent);
        resumedIntent = intent;
        handleIncomingIntent(intent);
    }

    @Override
    public void onResume() {
        // The intent check below runs on every resume, including the first one after onCreate.
        super.onResume();
        // 已在 onNewIntent 或上次 onResume 处理过的 Intent 不再重复投递（回到前台时）
        if (getIntent() != resumedIntent) {
            // The launch intent was handled in onCreate without setting resumedIntent, so the
            // first resume processes it again: a share is skipped by the token check, while a deep
            // link dropped in onCreate for lack of a bridge is sent now.
            resumedIntent = getIntent();
            handleIncomingIntent(resumedIntent);
        }
        // Runs on each resume so payloads still queued after a retry chain gave up get another
        // attempt.
        flushPendingExternalSharePayloadsWithRetry(0);
    }

    /**
     * 处理外部投递的 Intent（深度链接、分享意图等）
     */
    private void handleIncomingIntent(Intent intent) {
        // A null intent is logged and ignored.
        if (intent == null) {
            Log.d(TAG, "handleIncomingIntent: intent is null");
            return;
        }

        String action = intent.getAction();
        Uri uri = intent.getData();
        Log.d(TAG, "handleIncomingIntent - action: " + action + ", uri: " + uri);

        // Share intents win: a VIEW intent with a content, file or web URI is treated as shared
        // content and never reaches the deep-link path.
        if (isExternalShareIntent(intent)) {
            handleExternalShareIntent(intent);
            return;
        }

        // What remains with a data URI, such as tina-scheme links or links to the app's own web
        // host, is forwarded as a deep link.
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();

            Log.d(TAG, "收到外部唤起 - scheme: " + scheme + ", host: " + host + ", path: " + path + ", query: " + query);
            // Only scheme, host, path and query are forwarded; any fragment is not included.
            sendDeepLinkToWebView(scheme, host, path, query);
        } else {
            Log.d(TAG, "handleIncomingIntent: uri is null, checking intent extras...");
            // 检查是否有其他来源的数据
            if (intent.getDataString() != null) {
                Log.d(TAG, "intent dataString: " + intent.getDataString());
            }
        }
    }

    /**
     * SEND and SEND_MULTIPLE always count as shares. VIEW counts only for content, file, http or
     * https URIs, except the tina scheme and http(s) links to the one excluded host, which stay
     * deep links. Any other action, or VIEW without data, is not a share.
     */
    private boolean isExternalShareIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            return true;
        }

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            // The scheme is lower-cased so TINA and tina match; a null scheme becomes empty and
            // ends up as not a share.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if ("tina".equals(scheme)) {
                return false;
            }
            // Host is compared ignoring case, so a link to the excluded host in any letter case
            // stays a deep link.
            if (("http".equals(scheme) || "https".equals(scheme))
                    && "h5-host.example".equalsIgnoreCase(uri.getHost())) {
                return false;
            }
            return "content".equals(scheme)
                    || "file".equals(scheme)
                    || "http".equals(scheme)
                    || "https".equals(scheme);
        }

        return false;
    }

    private void handleExternalShareIntent(Intent intent) {
        // Builds a dedup token, gathers text and copied files, skips when both are empty, then
        // wraps them in a JSON payload and queues it for the WebView.
        try {
            String token = buildExternalShareToken(intent);
            // Only the last token is remembered, so just a share identical to the one before it is
            // ignored.
            if (!token.isEmpty() && token.equals(lastHandledExternalShareToken)) {
                Log.d(TAG, "外部分享内容重复，忽略本次处理");
                return;
            }

            Uri dataUri = intent.getData();
            String shareText = extractSharedText(intent, dataUri);
            JSONArray items = new JSONArray();

            // Each URI is copied into the cache; a file that fails to copy is dropped on its own
            // and the rest still go through.
            for (Uri uri : collectSharedUris(intent, dataUri)) {
                JSONObject item = buildSharedFileItem(uri);
                if (item != null) {
                    items.put(item);
                }
            }

            // An empty share returns before the token is recorded, so it does not count as
            // handled.
            if ((shareText == null || shareText.trim().isEmpty()) && items.length() == 0) {
                Log.d(TAG, "外部分享内容为空，跳过");
                return;
            }

            JSONObject payload = new JSONObject();
            // Every payload gets a fresh random id and a time, even when two shares carry
            // identical content.
            payload.put("id", UUID.randomUUID().toString());
            payload.put("timestamp", System.currentTimeMillis());
            payload.put("text", shareText == null ? "" : shareText);
            payload.put("items", items);

            // Queuing also tries an immediate flush, so the payload may already be on its way to
            // the page when the token is stored.
            enqueueExternalSharePayload(payload.toString());
            // The token is stored only after queuing, so if anything above throws, the same intent
            // is handled again on a later call.
            lastHandledExternalShareToken = token;
            Log.d(TAG, "已接收外部分享内容，文本长度=" + (shareText == null ? 0 : shareText.length()) + ", 文件数=" + items.length());
        } catch (Throwable e) {
            // Throwable is caught so a failing share never crashes the lifecycle callback that
            // called this.
            Log.e(TAG, "处理外部分享内容失败", e);
        }
    }

    /**
     * 同一 Intent 的 stream + clipData 可能指向同一 file:// 或 content://，重复 URI 会导致同一文件入库两次。
     */
    private List<Uri> collectSharedUris(Intent intent, Uri dataUri) {
        // SEND reads one EXTRA_STREAM and SEND_MULTIPLE a list of them; both then add clip data
        // URIs, while VIEW adds its data URI only for content or file schemes.
        List<Uri> uris = new ArrayList<>();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            // A stream that is not a Uri or is missing gives null and is skipped.
            Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (streamUri != null) {
                uris.add(streamUri);
            }
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri itemUri = clipData.getItemAt(i).getUri();
                    if (itemUri != null) {
                        uris.add(itemUri);
                    }
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streamUris != null) {
                uris.addAll(streamUris);
            }
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri itemUri = clipData.getItemAt(i).getUri();
                    if (itemUri != null) {
                        uris.add(itemUri);
                    }
                }
            }
        } else if (Intent.ACTION_VIEW.equals(action) && dataUri != null) {
            // http and https VIEW URIs are not files; extractSharedText turns them into text
            // instead.
            String scheme = dataUri.getScheme() == null ? "" : dataUri.getScheme().toLowerCase(Locale.ROOT);
            if ("content".equals(scheme) || "file".equals(scheme)) {
                uris.add(dataUri);
            }
        }

        // Keeps first-seen order and skips null or empty entries, e.g. stream u1 plus clip items
        // u1 and u2 give u1, u2.
        List<Uri> dedup = new ArrayList<>();
        // Keys are kept in a list, so each lookup scans all earlier keys.
        java.util.ArrayList<String> seen = new java.util.ArrayList<>();
        for (Uri u : uris) {
            String key = u == null ? "" : u.toString();
            if (key.isEmpty() || seen.contains(key)) {
                continue;
            }
            seen.add(key);
            dedup.add(u);
        }
        return dedup;
    }

    private String buildExternalShareToken(Intent intent) {
        // Joins action, type, data string, EXTRA_TEXT and the deduplicated URIs with '|', e.g.
        // SEND|text/plain||hello for a plain text share; the three separators are always added, so
        // the token is never empty.
        StringBuilder sb = new StringBuilder();
        sb.append(intent.getAction() == null ? "" : intent.getAction()).append('|');
        sb.append(intent.getType() == null ? "" : intent.getType()).append('|');
        sb.append(intent.getDataString() == null ? "" : intent.getDataString()).append('|');

        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        sb.append(text == null ? "" : text.toString());

        // URIs are collected again here, in the same order handleExternalShareIntent will see
        // them.
        for (Uri uri : collectSharedUris(intent, intent.getData())) {
            sb.append('|').append(uri.toString());
        }

        return sb.toString();
    }

    private String extractSharedText(Intent intent, Uri dataUri) {
        StringBuilder sb = new StringBuilder();

        CharSequence subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);

        if (subject != null && subject.length() > 0) {
            sb.append(subject);
        }

        if (text != null && text.length() > 0) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(text);
        }

        if (dataUri != null) {
            // Lower-cased scheme means an HTTPS link in any letter case is appended as text.
            String scheme = dataUri.getScheme() == null ? "" : dataUri.getScheme().toLowerCase(Locale.ROOT);
            if ("http".equals(scheme) || "https".equals(scheme)) {
                String uriText = dataUri.toString();
                if (sb.length() == 0) {
                    sb.append(uriText);
                } else if (!sb.toString().contains(uriText)) {
                    sb.append('\n').append(uriText);
                }
            }
        }

        // Trimming lets whitespace-only input count as empty for the caller's skip check.
        return sb.toString().trim();
    }

    private JSONObject buildSharedFileItem(Uri uri) {
        // Any failure returns null, so one bad file does not cancel the whole share.
        try {
            // 指向本应用私有目录的 file:// 不接收，避免私有文件被复制给网页
            if ("file".equalsIgnoreCase(uri.getScheme()) && new File(uri.getPath()).getCanonicalPath()
                    .startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                // Canonical paths resolve symlinks and '..' segments, so an indirect path into the
                // data directory is still refused; the trailing separator stops a sibling
                // directory that merely shares the prefix from matching.
                Log.w(TAG, "忽略指向应用私有目录的分享文件: " + uri);
                return null;
            }
            // The resolver often has no type for file URIs; then the type is guessed from the
            // cached file's extension.
            String mimeType = getContentResolver().getType(uri);
            String displayName = guessFileNameFromUri(uri, mimeType);
            // The name shown to the page is sanitized here, and copyUriToInternalCache sanitizes
            // again for the on-disk name.
            String safeFileName = sanitizeFileName(displayName);
            // A null result or a file that no longer exists drops the item.
            File cacheFile = copyUriToInternalCache(uri, displayName);
            if (cacheFile == null || !cacheFile.exists()) {
                return null;
            }

            // A type that is empty or only spaces is replaced by the extension guess.
            if (mimeType == null || mimeType.trim().isEmpty()) {
                mimeType = guessMimeType(cacheFile.getName());
            }

            JSONObject item = new JSONObject();
            item.put("path", cacheFile.getAbsolutePath());
            item.put("name", safeFileName);
            item.put("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
            item.put("size", cacheFile.length());
            // isImage follows the final type, e.g. image/png gives true and application/pdf false.
            item.put("isImage", mimeType != null && mimeType.startsWith("image/"));
            return item;
        } catch (Throwable e) {
            Log.e(TAG, "构建分享文件项失败: " + uri, e);
            return null;
        }
    }

    /**
     * Tries the provider's display name, then the last path segment, then 'shared_file'; an
     * extension from the MIME type is added when the name has no dot, e.g. segment '1234' with
     * image/jpeg becomes '1234.jpg'.
     */
    private String guessFileNameFromUri(Uri uri, String mimeType) {
        String fileName = null;
        Cursor cursor = null;
        try {
            // Query failures, common for file URIs, are logged and fall through to the path
            // segment.
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    fileName = cursor.getString(idx);
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "读取分享文件名失败: " + uri, e);
        } finally {
            // The cursor is closed in finally even when moveToFirst or getString fails.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (fileName == null || fileName.trim().isEmpty()) {
            fileName = uri.getLastPathSegment();
            if (fileName == null || fileName.trim().isEmpty()) {
                fileName = "shared_file";
            }
        }

        // Any dot counts, so 'archive.' keeps its name unchanged.
        if (!fileName.contains(".") && mimeType != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (ext != null && !ext.trim().isEmpty()) {
                fileName = fileName + "." + ext;
            }
        }

        return fileName;
    }

    /**
     * Null or blank names become 'shared_file'.
     */
    private String sanitizeFileName(String fileName) {
        if (fileName == null || fileName.trim().isEmpty()) {
            return "shared_file";
        }
        // Each run of slashes, backslashes, Windows-reserved characters or whitespace becomes one
        // underscore, e.g. 'my photo:1.png' becomes 'my_photo_1.png'.
        return fileName.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }

    private String guessMimeType(String fileName) {
        // The extension is lower-cased before lookup, e.g. 'IMG.JPG' gives jpg and then
        // image/jpeg; a missing or unknown extension gives application/octet-stream, so this never
        // returns null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (ext == null || ext.trim().isEmpty()) {
            return "application/octet-stream";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * Returns null when the provider gives no stream; IO errors propagate to buildSharedFileItem,
     * which logs them and drops the item.
     */
    private File copyUriToInternalCache(Uri uri, String fileName) throws IOException {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }

            // Copies go under the app cache directory in shared_inbox, which is created on first
            // use; failure to create it aborts the copy.
            File dir = new File(getCacheDir(), "shared_inbox");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("创建分享缓存目录失败");
            }

            String safeFileName = sanitizeFileName(fileName);
            // Millisecond time plus eight UUID characters keeps repeated shares of the same name
            // apart, e.g. a name like 1712345678901_3f2a9c1b_photo.jpg.
            String outputName = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + "_" + safeFileName;
            File outputFile = new File(dir, outputName);
            outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return outputFile;
        } finally {
            // Both streams are closed even after a failure, and close errors are ignored; a partly
            // written file stays in the folder.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void enqueueExternalSharePayload(String payloadJson) {
        // No lock is used; the callers in this class all run on the main thread.
        pendingExternalSharePayloads.add(payloadJson);
        flushPendingExternalSharePayloadsWithRetry(0);
    }

    /**
     * Drains the queue once the WebView has loaded a URL; otherwise it re-posts itself every 300
     * ms up to 20 times, about six seconds, and then leaves the queue for the next onResume.
     */
    private void flushPendingExternalSharePayloadsWithRetry(int retryCount) {
        if (pendingExternalSharePayloads.isEmpty()) {
            return;
        }

        // A null URL means no page has been loaded yet, so the script would have no page to run
        // in.
        if (this.getBridge() == null || this.getBridge().getWebView() == null || this.getBridge().getWebView().getUrl() == null) {
            if (retryCount < 20) {
                // Each enqueue or resume starts a new chain at zero, so several chains can run at
                // once; the first that sees the WebView ready drains the queue and the rest find
                // it empty.
                mainHandler.postDelayed(() -> flushPendingExternalSharePayloadsWithRetry(retryCount + 1), 300);
            } else {
                Log.w(TAG, "WebView 未就绪，外部分享内容仍在队列中，等待下次 onResume 再投递");
            }
            return;
        }

        // Copy then clear, because dispatch may add a payload back to the list while this loop is
        // running.
        ArrayList<String> copy = new ArrayList<>(pendingExternalSharePayloads);
        pendingExternalSharePayloads.clear();
        for (String payload : copy) {
            dispatchExternalSharePayloadToWebView(payload);
        }
    }

    private void dispatchExternalSharePayloadToWebView(String payloadJson) {
        try {
            if (this.getBridge() == null || this.getBridge().getWebView() == null) {
                // WebView 尚未就绪，重新放回 pending 队列等待下次 onResume 重试
                pendingExternalSharePayloads.add(payloadJson);
                return;
            }
            WebView webView = this.getBridge().getWebView();
            // payloadJson is JSONObject output, so it is inlined as a JS object literal. The page
            // gets each payload both in window.__tinaExternalShareQueue, for code that starts
            // listening later, and as an external_share_received event for current listeners.
            String js = "(function(){"
                    + "try{"
                    + "window.__tinaExternalShareQueue=window.__tinaExternalShareQueue||[];"
                    + "var payload=" + payloadJson + ";"
                    + "window.__tinaExternalShareQueue.push(payload);"
                    + "window.dispatchEvent(new CustomEvent('external_share_received',{detail:payload}));"
                    + "}catch(e){console.error('external_share_received dispatch failed',e);}"
                    + "})();";
            // post defers to the WebView's UI queue, where evaluateJavascript must run; a failure
            // inside the page only reaches console.error.
            webView.post(() -> webView.evaluateJavascript(js, null));
        } catch (Throwable e) {
            Log.e(TAG, "投递外部分享内容到 WebView 失败", e);
            // 确保失败路径也将 payload 重新入队，防止内容丢失
            pendingExternalSharePayloads.add(payloadJson);
        }
    }

    /**
     * 向WebView发送深度链接事件/数据
     */
    private void sendDeepLinkToWebView(String scheme, String host, String path, String query) {
        // Unlike share payloads, a deep link is not queued: without a bridge it is logged and
        // dropped.
        try {
            if (this.getBridge() == null || this.getBridge().getWebView() == null) {
                Log.w(TAG, "Bridge or WebView is null, cannot send deep link");
                return;
            }

            WebView webView = this.getBridge().getWebView();
            String fullUrl = scheme + "://" + host + (path != null ? path : "") + (query != null ? "?" + query : "");

            // 使用 JSONObject.quote() 转义字符串
            String js = "window.dispatchEvent(new CustomEvent('app_deep_link',{detail:{"
                    + "scheme:" + JSONObject.quote(scheme)
                    + ",host:" + JSONObject.quote(host)
                    + ",path:" + JSONObject.quote(path != null ? path : "")
                    + ",query:" + JSONObject.quote(query != null ? query : "")
                    + ",url:" + JSONObject.quote(fullUrl)
                    + "}}));";

            // 在主线程执行，避免WebView线程问题
            webView.post(() -> webView.evaluateJavascript(js, null));
            // Logged when the script is posted, before the page has run it.
            Log.d(TAG, "已发送 deep link 事件到 WebView: " + fullUrl);
        } catch (Throwable e) {
            Log.e(TAG, "发送 deep link 到 WebView 失败", e);
        }
    }

    /**
     * 向主WebView发送分享到广场事件
     */
    public void emitShareToSquare(String url, String title) {
        try {
            if (this.getBridge() == null || this.getBridge().getWebView() == null) {
                return;
            }
            WebView webView = this.getBridge().getWebView();
            String messageContent = (title == null ? "" : title)
                    + (url != null && !url.isEmpty() ? "\n" + url : "");
            String js = "window.dispatchEvent(new CustomEvent('native_share_to_square',{detail:{role:'ai',messageContent:"
                    + JSONObject.quote(messageContent)
                    + ",url:" + JSONObject.quote(url == null ? "" : url)
                    + ",title:" + JSONObject.quote(title != null ? title : "")
                    + "}}));";
            // Runs on the WebView's UI queue, so this may be called from any thread.
            webView.post(() -> webView.evaluateJavascript(js, null));
            Log.d(TAG, "已向主WebView发送 native_share_to_square 事件: url=" + url + ", title=" + title);
        } catch (Throwable e) {
            Log.e(TAG, "emitShareToSquare 失败", e);
        }
    }

    /**
     * 请求通知权限（用户登录后调用）
     */
    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13; on older versions
        // nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 先检查权限是否已经授予
            if (!PermissionRequest.isGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d(TAG, "用户已登录，请求通知权限");
                // Both callbacks only log, so the result changes nothing else here.
                PermissionRequest permissionRequest = new PermissionRequest(this);
                permissionRequest.permission(Manifest.permission.POST_NOTIFICATIONS);
                permissionRequest.request(new PermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            Log.d(TAG, "用户同意通知权限");
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            Log.d(TAG, "用户拒绝通知权限");
                        }
                    });
            } else {
                Log.d(TAG, "通知权限已授予");
            }
        }
    }

    /**
     * 请求读取手机状态权限
     */
    private void requestPhoneStatePermission() {
        // No version check: READ_PHONE_STATE is requested whenever it is not yet granted.
        if (!PermissionRequest.isGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            Log.d(TAG, "请求读取手机状态权限");
            PermissionRequest permissionRequest = new PermissionRequest(this);
            permissionRequest.permission(Manifest.permission.READ_PHONE_STATE);
            permissionRequest.request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Log.d(TAG, "用户同意读取手机状态权限");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Log.d(TAG, "用户拒绝读取手机状态权限");
                    }
                });
        } else {
            Log.d(TAG, "读取手机状态权限已授予");
        }
    }

    /**
     * 收到登录事件后请求通知权限
     */
    public void requestNotificationPermissionOnLogin() {
        // Public entry used when a login event arrives.
        Log.d(TAG, "收到登录事件，准备请求通知权限");
        requestNotificationPermission();
    }

    /**
     * Same steps as reloadWebViewWithNewVersion without the null checks or UI thread switch, so
     * the caller must be on the UI thread with a ready bridge.
     */
    static void reloadWebViewContent(MainActivity activity) {
        activity.getBridge().getWebView().clearCache(true);
        activity.getBridge().getWebView().clearHistory();
        activity.setupCustomWebViewServer();
        activity.getBridge().getWebView().reload();
    }

    /**
     * Null-safe on updateManager; verification runs only while a custom bundle path is active.
     */
    static void checkCustomWebPath(MainActivity activity) {
        String currentWebPath = activity.updateManager == null ? null : activity.updateManager.getCurrentWebPath();
        if (currentWebPath != null) {
            activity.verifyWebViewContent();
        }
    }

    /**
     * Runs on the caller's thread with no null check, so the caller must be on the UI thread with
     * a ready bridge.
     */
    static void checkWebViewContent(MainActivity activity) {
        activity.getBridge().getWebView().evaluateJavascript("JSON.stringify({url: document.URL, title: document.title, timestamp: Date.now()})",
            value -> Log.d(TAG, "WebView content info: " + value));
    }

    /**
     * Assumes initUpdateManager has already run; a null updateManager throws here.
     */
    static void checkUpdatesOnStartup(MainActivity activity) {
        activity.updateManager.checkForUpdatesOnStartup();
    }

    /**
     * Runs the token fetch on the calling thread, then posts an ActivityRunnable to the UI thread.
     */
    static void prepareFusionAuthToken(Activity activity) {
        TokenActionFactory.getToken(activity.getApplicationContext());
        activity.runOnUiThread(new ActivityRunnable(activity, 2));
    }

    /**
     * Must run on the UI thread, as initFusionAuthSDK arranges for its own init call.
     */
    static void initFusionAuth(Activity activity) {
        FusionAuthManager.getInstance(activity).init();
    }

    /**
     * Passes no result callback, so whatever the script returns is ignored.
     */
    static void evaluateShareScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Only forwards to evaluateShareScript.
     */
    static void runJavascriptOnWebView(WebView webView, String script) {
        evaluateShareScript(webView, script);
    }

    /**
     * Only forwards to evaluateShareScript.
     */
    static void evaluateExternalSharePayload(WebView webView, String script) {
        evaluateShareScript(webView, script);
    }

    /**
     * 获取 MainActivity 实例
     */
    public static MainActivity getMainActivity() {
        // Null until the first onCreate has run.
        return instance;
    }

    @Override
    public void onStart() {
        // onStart and onStop each send one event, so every move to the foreground or background is
        // counted as an open or a close.
        super.onStart();
        // 应用打开 - 发送统计事件
        UmamiTracker.getInstance().trackCustomEvent(
                "android/index",
                "Tina Android 首页",
                "app-opened",
                null
        );
    }

    @Override
    public void onStop() {
        // Sent after super.onStop, on every stop, not only when the app exits.
        super.onStop();
        // 应用关闭或切换到后台 - 发送统计事件
        UmamiTracker.getInstance().trackCustomEvent(
                "android/index",
                "Tina Android 首页",
                "app-closed",
                null
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the bridge activity, which hands results to Capacitor plugins.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击输入框以外区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checks only on finger down, before views see the event, and always passes the event on,
        // so a tap elsewhere both hides the keyboard and still acts on its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            Log.d(TAG, "dispatchTouchEvent: ACTION_DOWN " + event.getAction());
            // Only a native EditText with focus can cause hiding; see isShouldHideKeyboard.
            if (isShouldHideKeyboard(currentFocus, event)) {
                Log.d(TAG, "ACTION_DOWN hide keyboard");
                Window window = getWindow();
                if (window != null) {
                    // Window focus is rechecked here because hiding needs a view whose window
                    // token is valid.
                    View focusView = window.getCurrentFocus();
                    if (focusView == null) {
                        // 没有焦点时借用一个隐藏的 EditText 获取焦点
                        View decorView = window.getDecorView();
                        // A zero-size EditText tagged keyboardTagView is added to the decor view
                        // once and reused, so there is always a focusable view whose window token
                        // can be used.
                        focusView = decorView.findViewWithTag("keyboardTagView");
                        if (focusView == null) {
                            focusView = new EditText(window.getContext());
                            focusView.setTag("keyboardTagView");
                            ((ViewGroup) decorView).addView(focusView, 0, 0);
                        }
                        focusView.requestFocus();
                    }
                    // The input method service is looked up through Utils.getApp rather than this
                    // activity; a null manager skips hiding.
                    InputMethodManager inputMethodManager = (InputMethodManager) com.bumptech.glide.Utils.getApp()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 触摸点在当前输入框（左右各放宽100px）之外时返回 true
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent event) {
        // A focused WebView field is not an EditText, so it returns false and web inputs keep
        // their keyboard.
        if (view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Horizontal bounds are widened by 100 px each side, vertical bounds are exact: a
            // field at x 100 with width 400 keeps the keyboard for raw x strictly between 0 and
            // 600 inside its height; any other touch hides it.
            return !(event.getRawX() > left - 100
                    && event.getRawX() < right + 100
                    && event.getRawY() > top
                    && event.getRawY() < bottom);
        }
        return false;
    }

    /**
     * 初始化 BrowserView
     */
    private void initBrowserView() {
        try {
            // Built with this activity as its context; the back mode value is only passed through
            // here.
            browserView = new BrowserView(this);
            browserView.setBackMode(1);
            View contentView = findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) contentView;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                browserView.setLayoutParams(params);
                // Added as the last child of the content view, so it draws above the Capacitor
                // WebView when shown and shares the inset padding.
                parent.addView(browserView);
                // Stays in the hierarchy while hidden; other code shows it through getBrowserView.
                browserView.hide(); // 初始隐藏
                Log.d(TAG, "BrowserView已添加到顶层布局");
            }
        } catch (Exception e) {
            Log.e(TAG, "初始化BrowserView失败", e);
        }
    }

    /**
     * Null if creation failed in initBrowserView.
     */
    public BrowserView getBrowserView() {
        return browserView;
    }

    private void initBrowserViewForSearch() {
        try {
            // Built the same way as browserView but with its own back mode value.
            browserViewForSearch = new BrowserViewForSearch(this);
            browserViewForSearch.setBackMode(2);
            View contentView = findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) contentView;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                browserViewForSearch.setLayoutParams(params);
                // Added after browserView, so if both are visible this one is drawn on top.
                parent.addView(browserViewForSearch);
                browserViewForSearch.hide(); // 初始隐藏
                Log.d(TAG, "BrowserViewForSearch已添加到顶层布局");
            }
        } catch (Exception e) {
            Log.e(TAG, "初始化BrowserViewForSearch失败", e);
        }
    }

    /**
     * Null if creation failed in initBrowserViewForSearch.
     */
    public BrowserViewForSearch getBrowserViewForSearch() {
        return browserViewForSearch;
    }

    /**
     * 注册返回键处理，处理 BrowserView 的返回栈管理
     */
    private void setupBackPressedHandler() {
        try {
            // Tied to this activity's lifecycle, so it is removed when the activity is destroyed;
            // it starts enabled.
            getOnBackPressedDispatcher().addCallback(
                    this,
                    new androidx.activity.OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            try {
                                // H5-分享卡片
                                if (browserView != null
                                        && browserView.getVisibility() == View.VISIBLE
                                        && browserView.handleBackPress()) {
                                    // A visible browserView that handles the press consumes it;
                                    // browserViewForSearch is not consulted here.
                                    return;
                                }
                            } catch (Throwable e) {
                                Log.w(TAG, "browserView.handleBackPress error", e);
                            }
                            // 不拦截，调用系统默认返回；之后重新启用，Activity 未结束时下次返回仍先经过 browserView
                            setEnabled(false);
                            // With the callback disabled, the dispatcher moves on to the next
                            // handler or the default action instead of calling this one again.
                            MainActivity.this.onBackPressed();
                            setEnabled(true);
                        }
                    }
            );
        } catch (Throwable e) {
            // A failure only logs, leaving back presses to the default behaviour.
            Log.w(TAG, "setupBackPressedHandler failed", e);
        }
    }

    /**
     * Copies the stored login token and registered flag into GlobalInfoManager at the end of
     * onCreate, so other code can read them from memory.
     */
    public void initGlobalInfoManager(){
        // 预加载GlobalInfoManager中的Casdoor Token
        String casdoorToken = AuthPreferencesManager.getInstance(this).getUserToken();
        // A missing stored token is passed on unchanged.
        GlobalInfoManager.getInstance().setCasdoorToken(casdoorToken);
        Log.d(TAG, "预加载已登录token到GlobalInfoManager");
        // 预加载GlobalInfoManager中的IsRegistered
        boolean logined = AuthPreferencesManager.getInstance(this).getUserRegistered();
        // The registered flag is read from the same preferences as the token.
        GlobalInfoManager.getInstance().setRegistered(logined);
    }
    
    /**
     * 记录原生输入框初始化状态
     */
    private void initializeNativeInputBasedOnLoginStatus() {
        // Reads the logged-in flag and first_in_conversation but only logs them; no view is shown
        // or hidden here.
        AuthPreferencesManager authPrefs = AuthPreferencesManager.getInstance(this);
        boolean isLoggedIn = authPrefs.isUserLoggedIn();
        boolean firstInConversation = authPrefs.getFirstInConversation();

        // Both flags must be true to reach the first log message.
        if (isLoggedIn && firstInConversation) {
            Log.d(TAG, "检测到用户已登录且 first_in_conversation=true，但原生输入框已被注释掉");
        } else {
            Log.d(TAG, "未显示原生输入框：isLoggedIn=" + isLoggedIn + ", first_in_conversation=" + firstInConversation);
        }
    }
}
