/*
 * A BrowserView subclass for search use that makes the inherited WebView non-interactive, gives it
 * one of three fixed mobile user-agent strings chosen at random, and wipes cookies. Each
 * constructor posts setupWebViewOnAttach, which runs both steps on the UI thread after
 * construction. updatePosition converts dp to pixels, places this view with top-start margins,
 * forces window mode, resets the inner boxes to full size at scale 1, and records the dp values so
 * applyLastPosition can replay them.
 */
package tina.chat.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.Random;

/**
 * 专为搜索模式优化的 BrowserView 变体
 * 
 * 特点：
 * 1. 禁用 WebView 用户交互（点击、长按、触摸）并隐藏滚动条
 * 2. 使用随机的移动端 UserAgent，并清理所有 Cookie
 */
public class BrowserViewForSearch extends BrowserView {

    // 随机 UserAgent 列表
    private static final String[] USER_AGENTS = {
        "Mozilla/5.0 (Linux; Android 12; HarmonyOS; LIO-AN00; HMSCore 6.15.4.332) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/114.0.5735.196 HuaweiBrowser/16.0.11.301 Mobile Safari/537.36",
        "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Mobile Safari/537.36",
        "Mozilla/5.0 (Linux; U; Android 13; zh-cn; 21091116UC Build/TP1A.220624.014) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/135.0.7049.79 Mobile Safari/537.36 XiaoMi/MiuiBrowser/20.8.81209"
    };
    
    // 随机数生成器
    private static final Random RANDOM = new Random();
    
    // 保存最后的位置和大小信息（专属于 BrowserViewForSearch）
    private float lastX = -1;
    private float lastY = -1;
    private float lastWidth = -1;
    private float lastHeight = -1;
    /**
     * Per-instance record of the last placement, in dp rather than pixels; the -1 defaults are
     * never applied because applyLastPosition checks this flag first.
     */
    private boolean hasLastPosition = false;

    /**
     * Setup is posted rather than run inline so it happens on the UI thread after the superclass
     * constructor has finished; each step does nothing if webView is still null then.
     */
    public BrowserViewForSearch(Context context) {
        super(context);
        // 延迟 WebView 配置，等待父类初始化完成
        post(() -> setupWebViewOnAttach());
    }

    public BrowserViewForSearch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 延迟 WebView 配置，等待父类初始化完成
        post(() -> setupWebViewOnAttach());
    }
    
    /**
     * 禁用 WebView 的用户交互
     */
    private void disableWebViewInteraction() {
        // The touch listener returns true, so it consumes every event before the WebView's own
        // handling and the page can be neither tapped nor scrolled by the user.
        if (webView != null) {
            // 禁用点击事件
            webView.setClickable(false);
            
            // 禁用长按事件
            webView.setLongClickable(false);
            
            // 隐藏滚动条
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            
            // 禁用触摸事件处理
            webView.setOnTouchListener((v, event) -> true); // 消费所有触摸事件，不传递
            
            android.util.Log.d("BrowserViewForSearch", "✅ WebView 用户交互已禁用");
        }
    }
    
    /**
     * 在 WebView 准备好后执行配置
     */
    private void setupWebViewOnAttach() {
        disableWebViewInteraction();
        setupRandomUserAgentAndClearCookies();
    }

    /**
     * Package-level hooks that run the same setup as the posted constructor task; calling one
     * again draws a new random user agent and clears cookies again.
     */
    static void initializeWebView(BrowserViewForSearch s) { s.setupWebViewOnAttach(); }
    static void initializeWebViewDeferred(BrowserViewForSearch s) { s.setupWebViewOnAttach(); }
    static boolean consumeTouchEvent(View v, android.view.MotionEvent e) { return true; }
    
    /**
     * 配置随机 UserAgent 并清理 Cookie
     */
    private void setupRandomUserAgentAndClearCookies() {
        // nextInt(USER_AGENTS.length) yields 0 to 2, so each instance independently gets one of
        // the three entries. CookieManager is a process-wide singleton, so removeAllCookies clears
        // cookies for every WebView in the app, not only this one; null means no completion
        // callback.
        if (webView != null) {
            // 生成随机 UserAgent
            String userAgent = USER_AGENTS[RANDOM.nextInt(USER_AGENTS.length)];
            
            // 设置 UserAgent
            webView.getSettings().setUserAgentString(userAgent);
            android.util.Log.d("BrowserViewForSearch", "✅ 已设置随机 UserAgent: " + userAgent);
            
            // 清理 Cookie
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            
            // 清理所有 Cookie
            cookieManager.removeAllCookies(null);
            
            // 刷新 Cookie
            cookieManager.flush();
            
            android.util.Log.d("BrowserViewForSearch", "✅ 已清理所有 Cookie");
        }
    }
    
    /**
     * 恢复之前保存的位置和大小
     * 
     * @return 如果有记录的位置返回 true，否则返回 false
     */
    public boolean applyLastPosition() {
        // Returns false until one updatePosition call has completed, since the flag is set only at
        // the end of that method's try block; otherwise the stored dp values go back through
        // updatePosition, which records them again.
        if (!hasLastPosition) {
            android.util.Log.d("BrowserView", "没有最后的位置信息可以应用");
            return false;
        }
        
        android.util.Log.d("BrowserView", "应用最后的位置信息: x=" + lastX + ", y=" + lastY + ", width=" + lastWidth + ", height=" + lastHeight);
        updatePosition(lastX, lastY, lastWidth, lastHeight);
        return true;
    }
    
    /**
     * 设置为窗口模式（完全隐藏工具栏，让网页内容充满）
     */
    @Override
    public void setWindowMode() {
        // Only resets the flag and hides the toolbar and overlay; sizes are restored by
        // updatePosition, which calls this first.
        isFullscreenMode = false;
        
        // 完全隐藏工具栏和叠加层，让网页内容充满整个窗口
        toolbarView.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
        
        android.util.Log.d("BrowserViewForSearch", "✅ 已设置为窗口模式");
    }
    
    /**
     * 更新 WebView 的位置和大小（无缩放），并保存位置信息
     */
    @Override
    public void updatePosition(float x, float y, float width, float height) {
        // Inputs are dp, multiplied by density and rounded; with density 2.75, x=10 and width=360
        // become leftMargin 28 (27.5 rounded) and width 990 px.
        try {
            // 首先设置为窗口模式（隐藏工具栏等）
            setWindowMode();
            
            // 获取屏幕密度
            float density = getContext().getResources().getDisplayMetrics().density;
            
            // 计算实际像素值（dp 到像素）
            int pixelWidth = Math.round(width * density);
            int pixelHeight = Math.round(height * density);
            int pixelX = Math.round(x * density);
            int pixelY = Math.round(y * density);
            
            // 直接重置平移，不使用动画
            windowBox.setTranslationX(0);
            windowBox.setTranslationY(0);
            
            // 应用新的位置和大小到当前 view
            if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                // Existing FrameLayout params are edited in place so their other fields are kept;
                // any other type, or none, is replaced by new FrameLayout params with the same
                // size, margins and gravity.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.width = pixelWidth;
                params.height = pixelHeight;
                params.leftMargin = pixelX;
                params.topMargin = pixelY;
                params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
                
                // 设置 LayoutParams
                setLayoutParams(params);
            } else {
                // 如果不是 FrameLayout，创建新的 LayoutParams
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelWidth, pixelHeight);
                params.leftMargin = pixelX;
                params.topMargin = pixelY;
                params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
                setLayoutParams(params);
            }
            
            // windowBox 充满当前 view
            FrameLayout.LayoutParams boxParams = (FrameLayout.LayoutParams) windowBox.getLayoutParams();
            boxParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            boxParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            windowBox.setLayoutParams(boxParams);
            
            // 重置 contentBox 的缩放和大小（直接设置，不使用动画）
            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) contentBox.getLayoutParams();
            contentParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            contentParams.gravity = android.view.Gravity.CENTER;
            contentBox.setLayoutParams(contentParams);
            contentBox.setScaleX(1.0f);
            contentBox.setScaleY(1.0f);
            contentBox.setPivotX(contentParams.width / 2f);
            contentBox.setPivotY(contentParams.height / 2f);
            
            // 保存位置和大小信息
            lastX = x;
            // Saved only after every layout step succeeded; if a step throws, the catch logs it
            // and the previous position stays.
            lastY = y;
            lastWidth = width;
            lastHeight = height;
            hasLastPosition = true;
            
            android.util.Log.d("BrowserView", "✅ WebView 位置已更新并记录: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + " (无缩放)");
        } catch (Exception e) {
            android.util.Log.e("BrowserView", "更新 WebView 位置失败", e);
        }
    }
}
