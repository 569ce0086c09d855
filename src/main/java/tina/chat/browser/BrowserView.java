/*
 * Hosts a WebView that switches between a scaled, draggable floating window and a fullscreen
 * layout with a fixed top toolbar. The constructor builds the tree (windowBox holds contentBox
 * with the WebView plus an overlay, the toolbar sits above it, a test panel lies on top) and then
 * posts enterFullscreen. A WebViewClient blocks non-http(s) schemes, reports navigation to an
 * OnNavigationListener and detects image pages to show a thumbnail in the toolbar. Toolbar back,
 * menu, overlay close and handleBackPress route closing through handleBackOrClose, which picks
 * exit, hide or closePage by backMode. Page text is read through injected JavaScript, either at
 * once or 3 seconds after loading completes, with SpecialUrlHandler taking over for URLs it flags.
 */
package tina.chat.browser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import tina.chat.MainActivity;

/**
 * 内置WebView：两种模式（仅窗口/全屏）。
 * - 仅窗口：按 windowScale 缩放显示，工具栏隐藏，可拖动。
 * - 全屏：顶部固定工具栏，内容填满。
 */
public class BrowserView extends FrameLayout {

    private long lastBackPressedAtMs = 0L;
    /**
     * Always returns true, so the caller treats the back key as consumed whatever
     * handleBackOrClose decides to do.
     */
    public boolean handleBackPress() {
        long now = System.currentTimeMillis();
        // 所有情形（包括仅窗口与全屏）：统一交由 handleBackOrClose 处理
        handleBackOrClose();
        return true;
    }

    /**
     * All three callbacks have empty default bodies, so a listener overrides only the events it
     * needs; each is fired after the matching layout change has been requested.
     */
    public interface OnBrowserEventListener {
        default void onClose() {}
        default void onFullscreen() {}
        default void onExitFullscreen() {}
    }

    /**
     * Both methods default to no-ops; onUrlNavigating can fire more than once per load because it
     * is called from both shouldOverrideUrlLoading and onPageStarted.
     */
    public interface OnNavigationListener {
        // 导航时（页面发生重定向或即将加载新URL）
        default void onUrlNavigating(String url) {}
        // 页面加载完成（onPageFinished）
        default void onPageFinished(String url) {}
    }

    // Core components
    protected final WebView webView;
    protected final ToolbarView toolbarView;
    protected final FrameLayout windowBox; // wraps content; hosts overlays
    protected final FrameLayout contentBox; // holds WebView
    /**
     * Sits above contentBox inside windowBox and receives window-mode taps and drags; it is hidden
     * in fullscreen, so touches then reach the WebView.
     */
    protected final OverlayView overlayView; // 窗口模式交互与角标
    /**
     * Added last to the root FrameLayout, so when shown it draws above both the window and the
     * toolbar.
     */
    private final TestPanelView testPanelView;

    // State
    protected boolean isFullscreenMode = false;
    /**
     * Last raw screen position seen by the drag handler; raw coordinates are used because
     * windowBox itself moves while dragging, which would shift view-relative coordinates.
     */
    private float lastTouchX = 0f;
    private float lastTouchY = 0f;
    /**
     * Total drag offset applied as windowBox translation; reset to zero whenever the layout
     * switches mode or the window is repositioned.
     */
    private float accumulatedTranslationX = 0f;
    private float accumulatedTranslationY = 0f;

    /**
     * Fraction of the screen's short and long edges used for the floating window size;
     * setWindowScale only accepts values in (0, 1].
     */
    private float windowScale = 0.4f;

    // 角标隐藏任务追踪，避免重复 post 堆积
    private Runnable cornerHideRunnable;

    // 后退策略：0=退出全屏并仅窗口显示，1=关闭浏览器页，2=closePage()(默认)
    private int backMode = 2;
    
    // 是否允许分享到广场
    private boolean allowShareToSquare = false;

    // Callbacks
    @Nullable private OnBrowserEventListener onBrowserEventListener;
    public void setOnNavigationListener(@Nullable OnNavigationListener l) { this.onNavigationListener = l; }
    /**
     * Can be swapped out temporarily by getPageTextWhenReady, which installs a one-shot listener
     * and restores this reference when the next page finishes.
     */
    @Nullable private OnNavigationListener onNavigationListener;

    /**
     * Returns early when the mode is unchanged, so a repeated call does not trigger another
     * reload.
     */
    public void setDesktopMode(boolean desktopMode) {
        if (desktopMode == desktopModeEnabled) return;
        desktopModeEnabled = desktopMode;
        WebSettings s = webView.getSettings();
        if (desktopMode) {
            // 切换前保存原始UA，便于恢复
            if (originalUserAgent == null) originalUserAgent = s.getUserAgentString();
            // Sets a fixed user-agent string in place of the saved one; the wide-viewport and zoom
            // settings below match what setupWebView already enables.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
            s.setSupportZoom(true);
            s.setBuiltInZoomControls(true);
            s.setDisplayZoomControls(false);
        } else {
            if (originalUserAgent != null) s.setUserAgentString(originalUserAgent);
        }
        // Reload is needed because a new user-agent only applies to requests made after it is set.
        webView.reload();
    }

    public boolean isDesktopModeEnabled() {
        return desktopModeEnabled;
    }

    /**
     * Only controls whether showMenu adds the share-to-square item; it does not affect anything
     * already shown.
     */
    public void setAllowShareToSquare(boolean allow) {
        this.allowShareToSquare = allow;
    }


    // --- State for Desktop Mode ---
    private boolean desktopModeEnabled = false;
    /**
     * Captured in setupWebView, so it holds the WebView's stock agent before either setDesktopMode
     * or changeUserAgent alters it.
     */
    private String originalUserAgent = null;

    // 记录当前页面是否为图片（用于在工具栏显示标题头像与菜单保存）
    @Nullable private String currentImageUrl = null;
    /**
     * Set when an image page is detected, either decoded inline from a data URL or downloaded in
     * loadTitleImage; saveImageFromUrl reuses it to avoid a second download.
     */
    @Nullable private Bitmap currentImageBitmap = null;
    
    // 标记是否正在进行特殊处理（避免重复调用）
    private boolean specialHandlingInProgress = false;
    /**
     * Together with the flag above, makes handleSpecialUrlIfNeeded fall back to plain text
     * extraction for a second request on the same URL while the first is still running; only the
     * SpecialUrlHandler callback clears the flag.
     */
    @Nullable private String specialHandledUrl = null; // 记录正在处理的URL，避免重复处理

    // Constructors
    public BrowserView(Context context) { this(context, null); }
    /**
     * All child views are created before the setup methods run because those methods wire
     * listeners between them.
     */
    public BrowserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Disabling clipping lets the scaled or translated window content draw outside its own
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);

        webView = new WebView(context);
        toolbarView = new ToolbarView(context);
        windowBox = new FrameLayout(context);
        // This light grey shows through behind the WebView while it is hidden during loadUrl or
        // before it paints.
        windowBox.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        contentBox = new FrameLayout(context);
        overlayView = new OverlayView(context);
        testPanelView = new TestPanelView(context);

        setupWebView();
        setupToolbar();
        setupOverlay();
        setupTestPanel();

        // Child order sets drawing order in a FrameLayout: windowBox first, then the toolbar over
        // its top edge, then the test panel above both.
        addView(windowBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams toolbarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toolbarLp.gravity = Gravity.TOP;
        addView(toolbarView, toolbarLp);

        windowBox.addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentBox.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        windowBox.addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Fullscreen is deferred with post so it runs after construction, once the view is on the
        // message queue and can be measured.
        addView(testPanelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 初始为全屏模式
        post(() -> enterFullscreen());
    }

    /**
     * Configures loading rules, touch handling and settings, and stores the stock user agent
     * before any other code can change it.
     */
    private void setupWebView() {
        webView.setBackgroundColor(Color.WHITE);
        // 按下与移动时禁止父布局拦截触摸事件，保证 WebView 可滚动
        webView.setOnTouchListener(BrowserView::onWebViewTouch);
        // Both shouldOverrideUrlLoading variants apply the same rule: returning true cancels the
        // navigation, returning false lets the WebView load the URL itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Uri u = Uri.parse(url);
                    String s = u.getScheme();
                    // Any scheme other than http or https, such as an intent or app scheme, is
                    // dropped; a URL with no scheme passes through.
                    if (s != null && !s.equalsIgnoreCase("http") && !s.equalsIgnoreCase("https")) {
                        Log.d("BrowserView", "Blocked deeplink (<21): " + url);
                        return true; // 拦截 App Deeplink
                    }
                    // The listener hears only navigations that are allowed to proceed.
                    if (onNavigationListener != null) onNavigationListener.onUrlNavigating(url);
                    return false;
                } catch (Throwable t) {
                    // Unparseable URLs are treated as blocked rather than handed to the WebView.
                    Log.d("BrowserView", "URL parse error, block: " + url, t);
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request or URL yields a null scheme, which skips the block and returns
                // false.
                Uri u = request != null ? request.getUrl() : null;
                String s = u != null ? u.getScheme() : null;
                if (s != null && !s.equalsIgnoreCase("http") && !s.equalsIgnoreCase("https")) {
                    Log.d("BrowserView", "Blocked deeplink (>=21): " + u);
                    return true;
                }
                if (onNavigationListener != null && u != null) onNavigationListener.onUrlNavigating(u.toString());
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 兜底：对普通图片页（.png/.jpg/.jpeg/.gif 等）、data:image/* 或 /image-gen/show_image
                String title = view.getTitle() != null ? view.getTitle() : "";
                // 优先尝试图片标题处理（统一到 current* 变量）
                boolean isImagePage = tryRenderImageTitleIfImagePage(url, title);
                
                // Image pages keep the thumbnail set by tryRenderImageTitleIfImagePage; only other
                // pages get a text title.
                if (!isImagePage) {
                    // 非图片页：隐藏图片标题，显示文字标题
                    toolbarView.hideTitleImage();
                    toolbarView.setTitle(title);
                }
                
                // The listener may be the one-shot one from getPageTextWhenReady, which restores
                // the previous listener itself.
                if (onNavigationListener != null) onNavigationListener.onPageFinished(url);
                // 微信内核增强注入
                try { WeChatWebViewCompat.injectBridgeReadyScript(view); } catch (Throwable ignore) {}
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 确保 WebView 可见
                webView.setVisibility(View.VISIBLE);
                // 页面开始加载时重置图片标题相关状态
                resetImageTitle();
                // 通知导航监听
                if (onNavigationListener != null) onNavigationListener.onUrlNavigating(url);
                // Showing the WebView here undoes the GONE set in loadUrl, so the view reappears
                // as soon as the new page starts.
                super.onPageStarted(view, url, favicon);
            }
        });
        // Progress values from 0 to 100 drive the toolbar's progress display; getPageTextWhenReady
        // reads the same progress through webView.getProgress().
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                toolbarView.setProgress(newProgress);
            }
        });
        // These settings apply to every page; setDesktopMode later changes only the user agent and
        // repeats the viewport and zoom flags.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 保存原始UA
        originalUserAgent = s.getUserAgentString();

        // 微信内核增强
        try { WeChatWebViewCompat.apply(webView, getContext()); } catch (Throwable ignore) {}
    }

    /**
     * Static so it can be passed as a method reference; it claims the gesture for the WebView on
     * each down or move so a scrolling parent cannot steal it.
     */
    static boolean onWebViewTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            ViewParent parent = v.getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event to the WebView's own handling, so scrolling and
        // clicking still work.
        return false;
    }

    /**
     * The toolbar starts hidden and becomes visible only in enterFullscreen; its back button
     * shares the same close path as the overlay and hardware back key.
     */
    private void setupToolbar() {
        toolbarView.setVisibility(View.GONE);
        toolbarView.setOnMenuClickListener(v -> showMenu(v));
        toolbarView.setOnBackClickListener(v -> handleBackOrClose());
    }

    /**
     * The overlay must be clickable so it receives touches in window mode instead of passing them
     * to the WebView underneath.
     */
    private void setupOverlay() {
        overlayView.setClickable(true);
        // 角标操作
        overlayView.closeButton.setOnClickListener(v -> onOverlayCloseClick(v));

        // 将双击逻辑提取到内部类以使方法体更小
        overlayView.setOnTouchListener(new OnDoubleTapListener(getContext()) {
            // Returning true on down is needed so the later scroll, tap and double-tap callbacks
            // are delivered for this gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                // 记录初始点，用于拖动窗口（最小逻辑）
                lastTouchX = e.getRawX();
                lastTouchY = e.getRawY();
                return true;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) { enterFullscreen(); return true; }
            // Moves the window by the raw finger delta since the previous event; e.g. a finger
            // moving from x 500 to 520 adds 20 px to the translation.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float dx = e2.getRawX() - lastTouchX;
                float dy = e2.getRawY() - lastTouchY;
                lastTouchX = e2.getRawX();
                lastTouchY = e2.getRawY();
                accumulatedTranslationX += dx;
                accumulatedTranslationY += dy;
                windowBox.setTranslationX(accumulatedTranslationX);
                windowBox.setTranslationY(accumulatedTranslationY);
                return true;
            }
            // Corners are shown by one tap and hidden after 3 seconds; a second single tap while
            // they are visible switches to fullscreen instead.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // 单击：第一次点击显示角标；若角标已显示则直接进入全屏
                if (overlayView.areCornersVisible()) {
                    enterFullscreen();
                } else {
                    overlayView.setCornersVisible(true);
                    // Cancelling the pending hide before posting a new one restarts the 3-second
                    // timer rather than stacking hide tasks.
                    if (cornerHideRunnable != null) BrowserView.this.removeCallbacks(cornerHideRunnable);
                    cornerHideRunnable = this::hideCorners;
                    BrowserView.this.postDelayed(cornerHideRunnable, 3000);
                }
                return true;
            }
            private void hideCorners() { overlayView.setCornersVisible(false); }
        });
    }

    /**
     * The test panel starts hidden and is toggled only by menu id 6 in handleMenuItemClick.
     */
    private void setupTestPanel() {
        testPanelView.setVisibility(GONE);
        testPanelView.setOnGetTextClickListener(v -> onTestPanelGetTextClick(v));
        testPanelView.setOnCloseClickListener(v -> onTestPanelCloseClick(v));
    }

    /**
     * Shrinks the whole page into a centred box: contentBox is laid out at full screen size, then
     * scaled around its centre to fit windowBox.
     */
    private void applyWindowModeLayout() {
        isFullscreenMode = false;
        // 隐藏工具栏，不占空间
        toolbarView.setVisibility(View.GONE);
        // 仅显示窗口角标
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setHintText("双击全屏展示网页");

        // 按 windowScale 计算窗口尺寸（短边/长边分别缩放），居中显示
        windowBox.setPadding(0, 0, 0, 0);
        // Reads the physical display size; if that fails, the resource display metrics are used
        // instead.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        try { wm.getDefaultDisplay().getSize(size); } catch (Throwable t) { size.x = getResources().getDisplayMetrics().widthPixels; size.y = getResources().getDisplayMetrics().heightPixels; }
        // The window always takes a portrait shape: its width comes from the short edge and its
        // height from the long edge, whatever the orientation.
        int shortEdge = Math.min(size.x, size.y);
        int longEdge = Math.max(size.x, size.y);
        // On a 1080x2400 screen at scale 0.4 the window is 432x960 pixels.
        int targetW = (int) (shortEdge * windowScale);
        int targetH = (int) (longEdge * windowScale);
        LayoutParams wlp = new LayoutParams(targetW, targetH);
        wlp.gravity = Gravity.CENTER;
        windowBox.setLayoutParams(wlp);
        // Dropping any drag offset recentres the window each time this layout is applied.
        accumulatedTranslationX = 0f; accumulatedTranslationY = 0f;
        windowBox.setTranslationX(0f);
        windowBox.setTranslationY(0f);

        // 等比缩放至窗口：contentBox 以屏幕尺寸布局后统一缩放
        LayoutParams clp = (LayoutParams) contentBox.getLayoutParams();
        // The page keeps the full-screen layout size so sites lay out as in fullscreen and are
        // only scaled visually.
        clp.width = size.x;
        clp.height = size.y;
        clp.gravity = Gravity.CENTER;
        contentBox.setLayoutParams(clp);

        // The smaller ratio keeps the whole page inside the window; portrait 1080x2400 at 0.4
        // gives 0.4 and 0.4, while landscape 2400x1080 gives 432/2400=0.18 and 960/1080≈0.89, so
        // 0.18 is used.
        float sW = targetW / (float) size.x;
        float sH = targetH / (float) size.y;
        float s = Math.min(sW, sH);
        // Scaling around the centre matches the CENTER gravity of both boxes, so the shrunk page
        // stays centred in the window.
        contentBox.setPivotX(clp.width / 2f);
        contentBox.setPivotY(clp.height / 2f);
        contentBox.setScaleX(s);
        contentBox.setScaleY(s);
    }

    /** 窗口模式；BrowserViewForSearch 覆盖为无角标的窗口。 */
    public void setWindowMode() { applyWindowModeLayout(); }

    /** 按 dp 更新位置与大小；只有 BrowserViewForSearch 摆放自己。 */
    public void updatePosition(float x, float y, float width, float height) { }

    /**
     * The overlay close corner behaves exactly like back, and in window mode that always hides the
     * view.
     */
    private void onOverlayCloseClick(View v) {
        handleBackOrClose();
    }

    /**
     * These static bridges forward to the private instance methods so code holding only a
     * BrowserView reference can invoke them.
     */
    static void onOverlayCloseClick(BrowserView b, View v) { b.onOverlayCloseClick(v); }
    static void onTestPanelGetTextClick(BrowserView b, View v) { b.onTestPanelGetTextClick(v); }
    static void onTestPanelCloseClick(BrowserView b, View v) { b.onTestPanelCloseClick(v); }
    static void showMenuOf(BrowserView b, View v) { b.showMenu(v); }
    static void onToolbarBackClick(BrowserView b, View v) { b.handleBackOrClose(); }
    static void enterFullscreenOf(BrowserView b) { b.enterFullscreen(); }
    static void showSaveSuccessToast(BrowserView b) { b.showSaveSuccessToast(); }
    static void showSaveFailedToast(BrowserView b) { b.showSaveFailedToast(); }
    static void closePageIfNoHistory(BrowserView b) { b.closePageIfNoHistory(); }
    static void showToolbarTitleImage(BrowserView b, Bitmap bitmap) { b.showToolbarTitleImage(bitmap); }
    static void hideToolbarTitleImage(BrowserView b) { b.hideToolbarTitleImage(); }
    static void loadImageTitleFromUrl(BrowserView b, String url) { b.loadTitleImage(url); }
    /**
     * Forwards to handleSpecialUrlIfNeeded directly, skipping the progress check and 3-second wait
     * done by getPageTextWhenReady.
     */
    static void handlePageTextWhenReady(BrowserView b, PageTextCallback cb) { b.handleSpecialUrlIfNeeded(cb); }

    /**
     * 统一处理后退/关闭逻辑：
     * - 全屏模式：按 backMode 执行
     * - 窗口模式：直接隐藏
     */
    private void handleBackOrClose() {
        // onClose fires only when the browser closes: in window mode, with backMode 1, or with
        // backMode 2 when one step back leaves no history (closePage then hides it).
        if (onBrowserEventListener != null && (!isFullscreenMode || backMode == 1
                || backMode == 2 && webView.copyBackForwardList().getCurrentIndex() <= 1)) {
            // The listener is told before the close action runs, so it sees the browser still in
            // its current mode and page.
            onBrowserEventListener.onClose();
        }
        
        Log.d("BrowserView", "handleBackOrClose: isFullscreenMode=" + isFullscreenMode + ", backMode=" + backMode);
        
        // 根据全屏状态采取不同的返回逻辑
        if (isFullscreenMode) {
            // 全屏模式下，按 backMode 执行
            switch (backMode) {
                // Case 0 keeps the page loaded and only shrinks to the floating window; backMode
                // values outside 0 to 2 are rejected by setBackMode, so no default case is needed.
                case 0: exitFullscreen(); break;       // 退出全屏，保持窗口开启
                case 1: hide(); break;                 // 关闭模块
                case 2: closePage(); break;            // 关闭网页，存在后退则后退，不存在则清缓存并隐藏
            }
        } else {
            // 窗口模式下直接隐藏（backMode 无效）
            hide();
        }
    }

    /**
     * Fires onExitFullscreen after the window layout is applied; setWindowPositionTopRight also
     * switches to the window layout but does not fire this event.
     */
    private void exitFullscreen() { applyWindowModeLayout();
        if (onBrowserEventListener != null) {
            onBrowserEventListener.onExitFullscreen();
        }
    }

    /**
     * Both helpers do nothing when no history exists in that direction.
     */
    private void goBackInternal() {
        if (webView.canGoBack()) webView.goBack();
    }

    private void goForwardInternal() {
        if (webView.canGoForward()) webView.goForward();
    }

    // --- Toolbar & menu ---
    private void showMenu(View anchor) {
        // Menu items are rebuilt on every open, so the image and share-to-square entries reflect
        // the current page and flag.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 1, 0, "刷新");
        menu.getMenu().add(0, 2, 1, "分享");
        menu.getMenu().add(0, 3, 2, "后退");
        // 若当前为图片页，提供保存图片
        String cur = webView.getUrl();
        // The third argument is the sort order, so save image (7) sorts after share to square (6)
        // when both appear.
        if (isImageUrl(cur)) menu.getMenu().add(0, 8, 7, "保存图片");
        if (allowShareToSquare) menu.getMenu().add(0, 7, 6, "分享到广场");
        menu.setOnMenuItemClickListener(this::handleMenuItemClick);
        menu.show();
    }

    /**
     * Every id returns true, so the menu always treats the click as handled; an id with no case
     * does nothing.
     */
    private boolean handleMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1: refresh(); return true;
            case 2: sharePage(); return true;
            case 3: handleBackOrClose(); return true;
            case 4: exitFullscreen(); return true;
            case 5: handleBackOrClose(); return true;
            case 6: toggleTestPanel(); return true;
            case 7: shareToSquare(); return true;
            case 8: saveImageIfAny(); return true;
            default: return true;
        }
    }
    private void refresh() { webView.reload(); }

    /**
     * Sends the current URL as plain text through the system chooser; with no loaded URL nothing
     * happens.
     */
    private void sharePage() {
        String url = webView.getUrl();
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        getContext().startActivity(Intent.createChooser(intent, "分享页面"));
    }

    /**
     * The page is sent to the host only when the context is a MainActivity; closePage runs in
     * either case, so the page is closed even when nothing was shared.
     */
    private void shareToSquare() {
        try {
            String url = webView.getUrl();
            String title = webView.getTitle();
            CharSequence safeTitle = title == null ? "" : title;
            // Image pages are shared with an empty title.
            if (isImageUrl(url)) safeTitle = "";
            Context ctx = getContext();
            if (ctx instanceof MainActivity) {
                ((MainActivity) ctx).emitShareToSquare(url == null ? "" : url, safeTitle.toString());
            }
            // 分享后关闭网页
            closePage();
        } catch (Throwable t) {
            try { Log.e("BrowserView", "shareToSquare failed", t); } catch (Throwable ignore) {}
        }
    }

    /**
     * Case-insensitive; a URL counts as an image when it ends in a common image extension, is a
     * data:image URL, or starts with one of the three image-gen endpoints built by
     * ServerSetting.url.
     */
    private boolean isImageUrl(@Nullable String url) {
    // 图片直链与响应接口：
    // - 常见静态扩展名
     // - base64 data:image/*
     // - 后端图片生成/显示接口（show_image/generate/forward），用于工具栏标题头像
        if (url == null) return false;
        // Matching uses endsWith, so an image URL followed by a query string, like a.png?x=1, is
        // not recognised by extension.
        String u = url.toLowerCase();
        return u.endsWith(".png") || u.endsWith(".jpg") || u.endsWith(".jpeg") || u.endsWith(".gif") || u.endsWith(".webp")
        || u.startsWith("data:image/")
        || u.startsWith(tina.chat.ServerSetting.url("https://image-api.example/api/image-gen/generate"))
        || u.startsWith(tina.chat.ServerSetting.url("https://image-api.example/api/image-gen/show_image"))
        || u.startsWith(tina.chat.ServerSetting.url("https://image-api.example/api/image-gen/forward"));
    }

    /**
     * Prefers the URL recorded when the page finished loading, falling back to the WebView's
     * current URL.
     */
    private void saveImageIfAny() {
        String cur = currentImageUrl != null ? currentImageUrl : webView.getUrl();
        if (!isImageUrl(cur)) { try { Toast.makeText(getContext(), "当前非图片页", Toast.LENGTH_SHORT).show(); } catch (Throwable ignore) {} return; }
        // Saving runs on a new thread because it may download the image and write to the media
        // store.
        new Thread(() -> saveImageFromUrl(this, cur)).start();
    }

    /**
     * Any failure, including a null bitmap, ends in the failure toast; both toasts are posted back
     * to the view's thread.
     */
    static void saveImageFromUrl(BrowserView b, String cur) {
        try {
            // A bitmap cached by the title logic avoids downloading the same image again.
            Bitmap bm = b.currentImageBitmap != null ? b.currentImageBitmap : b.loadBitmapFromUrl(cur);
            if (bm == null) throw new RuntimeException("图片加载失败");
            // 保存为PNG
            String fileName = "tina_image_" + System.currentTimeMillis() + ".png";
            // The millisecond timestamp in the name keeps repeated saves from colliding.
            b.saveBitmapToGallery(bm, fileName);
            b.post(b::showSaveSuccessToast);
        } catch (Throwable e) {
            b.post(b::showSaveFailedToast);
        }
    }

    /**
     * Returns null on any error, which saveImageFromUrl turns into a failure toast.
     */
    @Nullable
    private Bitmap loadBitmapFromUrl(String url) {
        try {
            // For a data URL, everything after the first comma is base64-decoded; a URL without a
            // comma has index -1, so the whole string is decoded.
            if (url.startsWith("data:image/")) {
                int i = url.indexOf(",");
                byte[] bytes = Base64.decode(url.substring(i + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                // Network path with 10-second connect and read timeouts; it blocks, so it must not
                // run on the UI thread.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                InputStream in = conn.getInputStream();
                Bitmap bm = BitmapFactory.decodeStream(in);
                in.close();
                return bm;
            }
        } catch (Throwable ignore) { return null; }
    }

    /**
     * Inserts a media-store row under Pictures/Tina and writes the bitmap into it as PNG; the
     * RELATIVE_PATH column requires Android 10 or later.
     */
    private Uri saveBitmapToGallery(Bitmap bitmap, String fileName) throws Exception {
        ContentResolver resolver = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        String relativePath = Environment.DIRECTORY_PICTURES + "/Tina";
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        // A null row or stream is turned into an exception so the caller reports failure.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) throw new RuntimeException("无法插入媒体库");
        OutputStream os = resolver.openOutputStream(uri);
        if (os == null) throw new RuntimeException("无法打开输出流");
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.flush();
        os.close();
        return uri;
    }

    /**
     * Both toast helpers swallow errors so a toast problem cannot propagate back into the posted
     * task.
     */
    private void showSaveSuccessToast() {
        try {
            android.widget.Toast.makeText(getContext(), "已保存到相册", android.widget.Toast.LENGTH_SHORT).show();
        } catch (Throwable ignore) {}
    }

    private void showSaveFailedToast() {
        try {
            android.widget.Toast.makeText(getContext(), "保存失败", android.widget.Toast.LENGTH_SHORT).show();
        } catch (Throwable ignore) {}
    }

    // 页面开始加载时清空图片标题状态
    private void resetImageTitle() {
        // Clearing both fields makes saveImageIfAny fall back to the WebView URL until the new
        // page proves to be an image.
        currentImageUrl = null;
        currentImageBitmap = null;
        try { toolbarView.hideTitleImage(); } catch (Throwable ignore) {}
    }

    // 若当前为图片页，在工具栏显示图片缩略图作为标题；返回是否为图片页
    private boolean tryRenderImageTitleIfImagePage(@Nullable String url, @Nullable CharSequence title) {
        // Returns whether the URL counts as an image and, on a non-image page, clears the cached
        // image state so later saves ignore it.
        if (!isImageUrl(url)) {
            currentImageUrl = null;
            currentImageBitmap = null;
            return false;
        }
        currentImageUrl = url;
        // Data URLs are decoded inline on the UI thread because no network is needed.
        if (url != null && url.startsWith("data:image/")) {
            try {
                byte[] bytes = Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                currentImageBitmap = bm;
                if (bm != null) {
                    // The thumbnail is a fixed 24dp square; a non-square image is stretched to
                    // fit.
                    toolbarView.showTitleImage(createThumb(bm, dp(24), dp(24)));
                }
                // Returns true even when decoding yields null, so the page still counts as an
                // image and the text title is not shown.
                return true;
            } catch (Throwable ignore) {}
        }
        // Remote images, and data URLs whose decoding threw, go to a background download.
        new Thread(() -> loadTitleImage(url)).start();
        return true;
    }

    // 后台下载图片并在工具栏显示缩略图，失败则隐藏
    private void loadTitleImage(String url) {
        // Runs on a worker thread with 5-second timeouts; any exception, such as a data URL that
        // URL cannot open, hides the thumbnail on the view's thread.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            InputStream in = conn.getInputStream();
            Bitmap bm = BitmapFactory.decodeStream(in);
            in.close();
            // A page left during the download keeps neither its bitmap nor its thumbnail.
            if (!url.equals(currentImageUrl)) return;
            // Stored before posting so saveImageIfAny can reuse the downloaded bitmap even when
            // the thumbnail step is skipped.
            currentImageBitmap = bm;
            if (bm != null) {
                Bitmap thumb = createThumb(bm, dp(24), dp(24));
                post(() -> showToolbarTitleImage(thumb));
            }
        } catch (Throwable t) {
            post(this::hideToolbarTitleImage);
        }
    }

    /**
     * Returns the input bitmap unchanged if scaling throws.
     */
    private Bitmap createThumb(Bitmap bitmap, int width, int height) {
        try {
            // Sizes are clamped to at least 1 pixel because createScaledBitmap rejects zero or
            // negative sizes.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
        } catch (Throwable ignore) {}
        return bitmap;
    }

    /**
     * Truncates toward zero; at density 2.75, 24dp gives 66 pixels.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the test panel if hidden and hides it if visible.
     */
    private void toggleTestPanel() {
        if (testPanelView.isVisible()) {
            testPanelView.hide();
        } else {
            testPanelView.show();
        }
    }

    /**
     * Writes the extracted text, with a fixed prefix, into the test panel's result area.
     */
    private void onTestPanelGetTextClick(View v) {
        // 直接使用 getPageText 方法
        this.getPageText(new BrowserView.PageTextCallback() {
            @Override
            public void onResult(String text) {
                testPanelView.setResultText("获取到的页面文字内容：\n\n" + text);
            }
        });
    }

    private void onTestPanelCloseClick(View v) {
        testPanelView.hide();
    }

    // 若 WebView 已没有可后退历史，则执行关闭流程
    private void closePageIfNoHistory() {
        // Only the final step of closePage: runs the full cleanup when the back step left no
        // earlier page.
        if (!webView.canGoBack()) cleanWebViewAndHide();
    }


    /**
     * Values outside 0 to 2 are ignored and the current mode is kept.
     */
    public void setBackMode(int mode) {
        if (mode < 0 || mode > 2) return; // 0-退出全屏, 1-关闭模块, 2-关闭页面(默认)
        this.backMode = mode;
    }

    public int getBackMode() { return backMode; }

    /**
     * 执行 JavaScript。
     */
    public void executeJavaScript(String js, JsResultCallback cb) {
        // A null or blank script returns an empty result immediately without touching the WebView;
        // cb must not be null.
        if (js == null || js.trim().isEmpty()) { cb.onResult(""); return; }
        try {
            // The result is delivered through deliverJsResult, which converts evaluateJavascript's
            // JSON text into a plain string.
            webView.evaluateJavascript(js, (value) -> deliverJsResult(cb, value));
        } catch (Throwable t) {
            Log.e("BrowserView", "JavaScript execution error", t);
            cb.onResult("");
        }
    }
    /**
     * Receives an empty string on failure, a decoded string for string results, and raw JSON text
     * for other values.
     */
    public interface JsResultCallback { void onResult(String result); }

    /**
     * evaluateJavascript returns its value as JSON, so a string comes quoted and escaped; wrapping
     * it in brackets and reading element 0 unescapes it, e.g. "a\nb" in quotes becomes a, newline,
     * b; numbers, objects and null pass through as their JSON text.
     */
    static void deliverJsResult(JsResultCallback cb, @Nullable String value) {
        String out = value == null ? "" : value;
        if (out.length() >= 2 && out.startsWith("\"") && out.endsWith("\"")) {
            try { out = new JSONArray("[" + out + "]").getString(0); } catch (JSONException ignore) {}
        }
        cb.onResult(out);
    }

    /**
     * 获取当前页面文字内容
     */
    public void getPageText(PageTextCallback callback) {
        // On success the callback gets the page text or one of the script's fallback messages; an
        // exception on the Java side yields an error message instead.
        try {
            // Reads body innerText first, then textContent, then the same on the document element,
            // returning a fixed message if everything is empty.
            String script =
                "(function(){" +
                "try{" +
                "let text='';" +
                "if(document.body){text=document.body.innerText||document.body.textContent||'';}" +
                "if(!text&&document.documentElement){text=document.documentElement.innerText||document.documentElement.textContent||'';}" +
                "return text||'页面内容获取失败';" +
                "}catch(e){return'JS执行错误:'+e.message;}" +
                "})();";
            // deliverPageText unquotes the JSON string result the same way deliverJsResult does.
            webView.evaluateJavascript(script, (value) -> deliverPageText(callback, value));
        } catch (Throwable t) {
            Log.e("BrowserView", "getPageText error", t);
            callback.onResult("获取页面内容时发生错误: " + t.getMessage());
        }
    }
    
    /**
     * 等待页面加载完成后获取页面文字内容
     * 如果进度已经是100%，则延迟3秒后判断是否需要特殊处理
     * 如果进度不是100%，则等待页面加载完成后3秒再判断是否需要特殊处理
     */
    public void getPageTextWhenReady(PageTextCallback callback) {
        // Logs the progress and URL before choosing between the immediate and the wait-for-load
        // path.
        try {
            Log.d("BrowserView", "getPageTextWhenReady: progress=" + webView.getProgress() + ", url=" + webView.getUrl());
        } catch (Throwable ignore) {}
        
        // 检查页面是否已经加载完成（进度100%）
        if (webView.getProgress() == 100) {
            // 页面已加载完成，延迟3秒后判断是否需要处理特殊URL
            try {
                Log.d("BrowserView", "getPageTextWhenReady: progress==100, delay 3s then handleSpecialUrlIfNeeded");
            } catch (Throwable ignore) {}
            postDelayed(() -> handleSpecialUrlIfNeeded(callback), 3000);
        } else {
            // 页面还在加载中，监听加载完成事件
            // 保存原有的监听器引用（可能是null）
            final OnNavigationListener originalListener = onNavigationListener;
            
            // 设置一次性监听器，页面加载完成后恢复原有监听器
            onNavigationListener = new OnNavigationListener() {
                // While installed, this listener replaces the previous one, so navigation events
                // during the wait reach only its empty onUrlNavigating.
                @Override
                public void onPageFinished(String url) {
                    // 立即恢复原有的监听器
                    onNavigationListener = originalListener;

                    try {
                        Log.d("BrowserView", "getPageTextWhenReady:onPageFinished url=" + url + ", will delay 3s then handleSpecialUrlIfNeeded");
                    } catch (Throwable ignore) {}

                    // 页面加载完成，延迟3秒后判断是否需要处理特殊URL
                    postDelayed(() -> handleSpecialUrlAfterDelay(callback), 3000);
                }
                
                /**
                 * 延迟3秒后处理特殊URL
                 */
                private void handleSpecialUrlAfterDelay(PageTextCallback callback) {
                    // Runs the same special-or-normal check as the already-loaded path, 3 seconds
                    // after load.
                    handleSpecialUrlIfNeeded(callback);
                }
            };
        }
    }
    
    /**
     * 判断是否需要特殊处理并调用SpecialUrlHandler
     * 在页面加载完成后调用，避免重复调用
     */
    private void handleSpecialUrlIfNeeded(PageTextCallback callback) {
        // Uses the URL at the time of the check, which may differ from the one loading when the
        // request was made.
        String currentUrl = webView.getUrl();
        boolean needSpecial = SpecialUrlHandler.needsSpecialHandling(currentUrl);
        
        try {
            Log.d("BrowserView", "handleSpecialUrlIfNeeded: url=" + currentUrl + ", needSpecial=" + needSpecial + ", inProgress=" + specialHandlingInProgress);
        } catch (Throwable ignore) {}
        
        if (needSpecial) {
            // 检查同一URL是否正在处理中
            if (specialHandlingInProgress && currentUrl != null && currentUrl.equals(specialHandledUrl)) {
                try {
                    Log.d("BrowserView", "handleSpecialUrlIfNeeded: skip special (in progress), fallback getPageText");
                } catch (Throwable ignore) {}
                // 正在处理中，直接回退到普通的文本获取
                getPageText(callback);
            } else {
                // 标记正在处理
                specialHandlingInProgress = true;
                // Recording the URL lets a second request for the same URL, made before the first
                // finishes, fall back to getPageText instead of starting again.
                specialHandledUrl = currentUrl;
                
                try {
                    Log.d("BrowserView", "handleSpecialUrlIfNeeded: start special handling for url=" + currentUrl);
                } catch (Throwable ignore) {}
                
                // 使用特殊URL处理器
                SpecialUrlHandler.handleBaiduBaikeSearch(this, currentUrl, new SpecialUrlHandler.SpecialUrlCallback() {
                    @Override
                    public void onResult(String text, List<SpecialUrlHandler.SearchItem> searchResults) {
                        // 处理完成，清除处理状态
                        specialHandlingInProgress = false;
                        
                        try {
                            Log.d("BrowserView", "handleSpecialUrlIfNeeded: special finished, textLen=" + (text == null ? 0 : text.length()));
                        } catch (Throwable ignore) {}
                        
                        // Only the text reaches the caller; the search result list from the
                        // handler is not passed on.
                        callback.onResult(text);
                    }
                });
            }
        } else {
            // 不需要特殊处理，直接使用普通处理（便于统一打印）
            try {
                Log.d("BrowserView", "handleSpecialUrlIfNeeded: normal getPageText");
            } catch (Throwable ignore) {}
            // Non-special URLs go straight to JavaScript text extraction.
            getPageText(callback);
        }
    }

    /**
     * Receives the page text, or an error or fallback message, as a single string.
     */
    public interface PageTextCallback {
        void onResult(String text);
    }

    /**
     * Same JSON-unquoting rule as deliverJsResult, typed for page-text callbacks.
     */
    static void deliverPageText(PageTextCallback  cb, @Nullable String value) {
        String out = value == null ? "" : value;
        if (out.length() >= 2 && out.startsWith("\"") && out.endsWith("\"")) {
            try { out = new JSONArray("[" + out + "]").getString(0); } catch (JSONException ignore) {}
        }
        cb.onResult(out);
    }

    public void changeUserAgent() {
        // 在原始UA后添加 TinaBrowser 标识
        String newUA = originalUserAgent + " TinaBrowser/1.0";
        // Because the suffix is appended to the saved stock agent, repeated calls do not stack the
        // suffix.
        webView.getSettings().setUserAgentString(newUA);
    }

    /**
     * Sets a fixed user-agent literal through a local variable of the same name, so the saved
     * field is neither read nor changed.
     */
    public void returnToOriginalUserAgent() {
        // 使用微信UA
        String originalUserAgent = "Mozilla/5.0 (Linux; Android 13; 22081212C Build/TKQ1.220829.002; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/116.0.0.0 Mobile Safari/537.36 XWEB/1160043 MMWEBSDK/20231105 MMWEBID/4478 MicroMessenger/8.0.44.2502(0x28002C51) WeChat/arm64 Weixin NetType/WIFI Language/zh_CN ABI/arm64";
        webView.getSettings().setUserAgentString(originalUserAgent);
    }

    /**
     * 加载URL
     */
    public void loadUrl(String url) {
        // 加载前先隐藏 WebView，onPageStarted 时再显示
        webView.setVisibility(View.GONE);
        // 清空工具栏标题头像与文字，避免旧图标残留
        webView.loadUrl("about:blank");
        // The title and thumbnail are cleared here so the previous page's title does not remain
        // while the new one loads.
        toolbarView.setTitle("");
        toolbarView.hideTitleImage();

        // Loading about:blank first replaces the old content before the target URL starts.
        webView.loadUrl(url);
    }

    // --- Window item customization APIs ---
    public void setWindowPositionTopRight(int topDp, int rightDp) {
        // Switching to the window layout here sets the window size and clears fullscreen without
        // firing onExitFullscreen.
        if (isFullscreenMode) applyWindowModeLayout();
        try {
            // 仅调整位置参数，保持当前尺寸逻辑（固定窗口大小）
            LayoutParams lp = (LayoutParams) windowBox.getLayoutParams();
            // Width and height are kept from applyWindowModeLayout; only gravity and margins
            // change.
            int width = lp.width; int height = lp.height;
            // LayoutParams 不直接携带 setMargins(dp)，这里假设调用方传像素
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.TOP | Gravity.END;
            // The values are used directly as pixel margins despite their dp names, and negative
            // values are clamped to 0.
            lp.setMargins(0, Math.max(0, topDp), Math.max(0, rightDp), 0);
            windowBox.setLayoutParams(lp);
            // Any drag offset is cleared so the window sits exactly at the requested corner.
            accumulatedTranslationX = 0f; accumulatedTranslationY = 0f;
            windowBox.setTranslationX(0f);
            windowBox.setTranslationY(0f);
        } catch (Throwable t) { Log.w("BrowserView", "setWindowPositionTopRight failed", t); }
    }



    public void setWindowScale(float scale) {
        // Written as a negated range test so NaN, which fails every comparison, is also rejected.
        if (!(scale > 0f && scale <= 1f)) return;
        this.windowScale = scale;
        // In fullscreen the new scale is only stored and takes effect on the next switch to window
        // mode.
        if (!isFullscreenMode) applyWindowModeLayout();
    }

    public float getWindowScale() {
        return this.windowScale;
    }

    /**
     * Replaces the overlay hint, which applyWindowModeLayout resets to its default text on every
     * switch to window mode.
     */
    public void setWindowHintText(String text) {
        overlayView.setHintText(text);
    }

    /**
     * Passing null stops the close and fullscreen notifications.
     */
    public void setOnBrowserEventListener(@Nullable OnBrowserEventListener l) { this.onBrowserEventListener = l; }

    // 工具栏标题头像支持
    private void showToolbarTitleImage(Bitmap bitmap) { toolbarView.showTitleImage(bitmap); }
    private void hideToolbarTitleImage() { toolbarView.hideTitleImage(); }

    /**
     * Exposes the WebView itself, so callers can change settings or listeners that this class also
     * manages.
     */
    public WebView getWebView() { return webView; }

    /**
     * 显示浏览器视图
     */
    public void show() {
        // Only changes visibility; it does not load a page or change mode.
        setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏入口：等价于关闭模块。
     */
    public void hide() {
        // Loads an empty URL to drop the current content, then hides; history and cache are left
        // intact.
        webView.loadUrl("");  // 清空当前页面内容
        setVisibility(View.GONE);
    }

    /**
     * Stops any load, clears history, cache, form data, find matches and SSL choices, then hides.
     */
    private void cleanWebViewAndHide() {
        try { webView.stopLoading(); } catch (Throwable ignore) {}
        // 清理历史与缓存，防止恢复或重建时进入旧页面
        webView.clearHistory();
        // Passing true also deletes disk cache files, not only in-memory cache.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearMatches();
        webView.clearSslPreferences();
        hide();
    }

    /**
     * “关闭页面”策略：
     * - 若存在历史则后退，后退后若已无历史则清缓存并隐藏
     * - 若历史不存在：清缓存并隐藏
     */
    public void closePage() {
        // Goes back when history exists; otherwise, or when the back step leaves no history,
        // clears everything and hides.
        if (webView.canGoBack()) {
            webView.goBack();
            // 后退后若已无历史则执行关闭
            webView.post(this::closePageIfNoHistory);
        } else {
            cleanWebViewAndHide();
        }
    }

    // ---------------- Fullscreen logic ----------------

    /**
     * 切换全屏模式：
     * - 显示工具栏，内容恢复原始缩放并填满
     * - 按工具栏高度设置顶部 Padding
     */
    public void enterFullscreen() {
        // Mode flags and visibility change at once, while the content padding waits for the
        // toolbar to be measured.
        isFullscreenMode = true;
        toolbarView.setVisibility(View.VISIBLE);
        // 隐藏仅窗口模式角标
        overlayView.setVisibility(View.GONE);

        // 等待Toolbar高度测量完成后再设置Padding
        toolbarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until the toolbar has a non-zero height, the listener stays registered and
                // retries on the next layout pass.
                int toolbarHeight = toolbarView.getHeight();
                // Padding windowBox by the toolbar height puts the page below the toolbar, which
                // overlays the top of the root layout.
                if (toolbarHeight > 0) {
                    // 移除监听器，避免重复调用
                    try { toolbarView.getViewTreeObserver().removeOnGlobalLayoutListener(this); } catch (Throwable ignore) {}
                    
                    // windowBox drawing padding
                    windowBox.setPadding(0, toolbarHeight, 0, 0);

                    // contentBox 恢复原始缩放
                    contentBox.setScaleX(1f);
                    contentBox.setScaleY(1f);
                    
                    // Undoes the window mode's screen-sized, centred layout so the page fills the
                    // padded area.
                    LayoutParams clp = (LayoutParams) contentBox.getLayoutParams();
                    clp.width = LayoutParams.MATCH_PARENT;
                    clp.height = LayoutParams.MATCH_PARENT;
                    clp.gravity = Gravity.TOP;
                    contentBox.setLayoutParams(clp);
                }
            }
        });

        // windowBox fills parent
        LayoutParams wlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // New parameters replace the centred fixed size and any margins set by
        // setWindowPositionTopRight.
        windowBox.setLayoutParams(wlp);
        // Drag offsets are cleared so the fullscreen content is not shifted.
        accumulatedTranslationX = 0f; accumulatedTranslationY = 0f;
        windowBox.setTranslationX(0f); windowBox.setTranslationY(0f);

        // Fired right away, before the deferred padding and scale reset have been applied.
        if (onBrowserEventListener != null) {
            onBrowserEventListener.onFullscreen();
        }
    }

    /**
     * 判断当前是否已处于全屏模式
     */
    public boolean isFullscreen() { return isFullscreenMode; }

}
