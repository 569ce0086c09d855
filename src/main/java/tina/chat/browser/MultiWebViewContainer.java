/*
 * A FrameLayout holding a horizontal LinearLayout of equally weighted SimpleWebView instances,
 * which are created on the UI thread when ensureWebViewsInitialized finds the pool empty.
 * setVisibleWebViewCount clamps how many are shown, and applyVisibleCount hides the rest and
 * rebalances weights. updatePosition places the container with dp-based margins, scales each
 * WebView horizontally by one over the visible count, and saves the position in static fields
 * shared by all instances. cleanup destroys the WebViews and nulls their slots so the pool can be
 * rebuilt.
 */
package tina.chat.browser;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MultiWebViewContainer extends FrameLayout {

    private static final String TAG = "MultiWebViewContainer";
    private static final int DEFAULT_WEBVIEW_COUNT = 4;

    private LinearLayout webViewContainer;
    private SimpleWebView[] webViewPool;
    /**
     * webViewCount is the fixed pool size; visibleWebViewCount starts equal to it and
     * setVisibleWebViewCount then keeps it between 1 and webViewCount.
     */
    private int webViewCount;
    private int visibleWebViewCount;
    
    // 保存最后的位置和大小信息
    private static float lastX = 0;
    private static float lastY = 0;
    private static float lastWidth = 1080;  // 默认宽度
    private static float lastHeight = 300;  // 默认高度
    /**
     * Static, so a position recorded by one container is replayed by applyLastPosition on any
     * later instance; the 1080 by 300 defaults are never applied because the flag starts false.
     */
    private static boolean hasLastPosition = false;

    public MultiWebViewContainer(Context context) {
        this(context, DEFAULT_WEBVIEW_COUNT);
    }

    public MultiWebViewContainer(Context context, int webViewCount) {
        super(context);
        this.webViewCount = webViewCount;
        this.visibleWebViewCount = webViewCount;
        initialize(context);
    }

    /**
     * Only the layout and an empty array are built here; every slot stays null until
     * recreateWebViewPool runs.
     */
    private void initialize(Context context) {
        Log.d(TAG, "初始化 MultiWebViewContainer，WebView数量: " + webViewCount);

        // 设置容器背景色
        setBackgroundColor(Color.parseColor("#FFEEEEEE"));

        // 创建主容器（横向排列 WebView）
        webViewContainer = new LinearLayout(context);
        webViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        webViewContainer.setWeightSum(webViewCount);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(webViewContainer, containerParams);

        // 初始化 WebView 数组
        webViewPool = new SimpleWebView[webViewCount];

        // 注意：不在这里创建 WebView，而是延迟到需要显示时再创建

        Log.i(TAG, "✅ MultiWebViewContainer 容器初始化完成（WebView 池延迟创建）");
    }

    /**
     * 按可见数量更新各 WebView 的显示状态和权重
     */
    private void applyVisibleCount() {
        // Visible views get weight 1 and hidden ones weight 0 and GONE, with the sum set to the
        // visible count; with 4 views and 2 visible, the sum is 2 and each shown view takes half
        // the width. Null slots are skipped.
        if (webViewContainer == null) {
            return;
        }

        webViewContainer.setWeightSum(visibleWebViewCount);

        for (int i = 0; i < webViewCount; i++) {
            if (webViewPool == null || i >= webViewPool.length) {
                continue;
            }
            SimpleWebView webView = webViewPool[i];
            if (webView == null) {
                continue;
            }

            boolean shouldShow = i < visibleWebViewCount;
            webView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            if (linearParams != null) {
                linearParams.weight = shouldShow ? 1f : 0f;
            }
        }

        Log.d(TAG, "✅ 可见 WebView 数量已更新: " + visibleWebViewCount);
    }

    /**
     * 重新创建 WebView 池（在主线程中调用）
     * 当 WebView 被销毁后需要重新创建时使用
     */
    private void recreateWebViewPool() {
        // Builds a fresh SimpleWebView for every slot with width 0 and weight 1, so LinearLayout
        // splits the width by weight, then reapplies the visible count. Old slot entries are
        // overwritten without being destroyed.
        Log.d(TAG, "重新创建 WebView 池，数量: " + webViewCount);

        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "Context 为空，无法重新创建 WebView");
            return;
        }

        // 清空现有的容器
        if (webViewContainer.getChildCount() > 0) {
            webViewContainer.removeAllViews();
        }

        // 重新创建每个 WebView
        for (int i = 0; i < webViewCount; i++) {
            SimpleWebView webView = new SimpleWebView(context);

            // 设置 WebView 的布局参数
            LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.0f  // 每个 WebView 占用相等的权重
            );

            webViewContainer.addView(webView, webViewParams);
            webViewPool[i] = webView;

            Log.d(TAG, "✅ WebView[" + i + "] 已创建");
        }

        applyVisibleCount();

        Log.i(TAG, "✅ WebView 池创建完成");
    }

    /**
     * 恢复最后记录的位置和大小
     *
     * @return 如果有记录的位置返回 true，否则返回 false
     */
    public boolean applyLastPosition() {
        // Returns false if no container in this process has called updatePosition yet.
        if (!hasLastPosition) {
            Log.d(TAG, "没有最后位置信息记录");
            return false;
        }

        Log.d(TAG, "应用最后记录的位置: x=" + lastX + ", y=" + lastY + ", width=" + lastWidth + ", height=" + lastHeight);
        updatePosition(lastX, lastY, lastWidth, lastHeight);
        return true;
    }

    /**
     * 清理多个 WebView 并释放资源
     * 该方法会确保所有 WebView 在主线程中被清理
     */
    public void cleanup() {
        // The teardown is posted to the UI thread, so cleanup returns before the WebViews are
        // destroyed.
        Log.i(TAG, "开始清理 MultiWebViewContainer...");

        // 确保在主线程中执行清理
        post(() -> cleanupContainer(this));
    }

    static void cleanupContainer(MultiWebViewContainer c) {
        int webViewCount = c.webViewCount;
        SimpleWebView[] webViewPool = c.webViewPool;
        LinearLayout webViewContainer = c.webViewContainer;
        // The try keeps one WebView's failure from stopping the rest, and the slot is nulled
        // either way so ensureWebViewsInitialized rebuilds the pool.
        for (int i = 0; i < webViewCount; i++) {
            if (webViewPool[i] != null) {
                try {
                    webViewPool[i].stopLoading();
                    webViewPool[i].clearCache(true);
                    webViewPool[i].clearHistory();
                    webViewPool[i].loadUrl("about:blank");

                    if (webViewPool[i].getParent() != null) {
                        webViewContainer.removeView(webViewPool[i]);
                    }
                    webViewPool[i].webView.destroy();

                    Log.d(TAG, "✅ WebView[" + i + "] 已清理");
                } catch (Exception e) {
                    Log.w(TAG, "清理WebView[" + i + "] 失败", e);
                }
                webViewPool[i] = null;
            }
        }

        webViewContainer.removeAllViews();

        Log.i(TAG, "✅ MultiWebViewContainer 已清理完成");
    }

    static void recreateWebViewPoolAndSignal(MultiWebViewContainer c, CountDownLatch latch) {
        // Counts down in finally so a thread waiting on the latch is released even if recreation
        // throws.
        try {
            c.recreateWebViewPool();
        } finally {
            latch.countDown();
        }
    }

    /**
     * 检查并确保 WebView 已初始化
     * WebView 在主线程中创建，调用方最多等待 5 秒
     */
    public void ensureWebViewsInitialized() {
        // Only slot 0 is checked as the sign that the pool is missing. The caller blocks up to 5
        // seconds; on timeout or interruption it only logs and restores the interrupt flag, so the
        // pool may still be empty on return.
        if (webViewPool[0] == null) {
            Log.i(TAG, "WebView 池为空，重新创建...");

            // 在主线程中创建 WebView
            CountDownLatch latch = new CountDownLatch(1);
            post(() -> {
                try {
                    recreateWebViewPool();
                } finally {
                    latch.countDown();
                }
            });

            try {
                boolean success = latch.await(5, TimeUnit.SECONDS);
                if (!success) {
                    Log.e(TAG, "❌ WebView 创建超时");
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "等待 WebView 创建被中断", e);
                Thread.currentThread().interrupt();
            }
        } else {
            Log.d(TAG, "WebView 池已初始化");
        }
    }

    /**
     * 获取指定索引的 WebView
     */
    public SimpleWebView getWebView(int index) {
        // Also returns null for an in-range slot not yet created or already cleaned up; hidden
        // slots are still returned.
        if (index < 0 || index >= webViewCount) {
            Log.w(TAG, "WebView索引越界: " + index + "，总数: " + webViewCount);
            return null;
        }
        return webViewPool[index];
    }

    /**
     * 获取可见 WebView 数量
     */
    public int getWebViewCount() {
        // The visible count, not the pool size.
        return visibleWebViewCount;
    }

    /**
     * 获取所有 WebView
     */
    public SimpleWebView[] getWebViewPool() {
        return webViewPool;
    }

    /**
     * 更新对外显示的 WebView 数量
     */
    public void setVisibleWebViewCount(int targetCount) {
        // Clamps to the range 1..webViewCount: with 4 views, 7 becomes 4 and 0 becomes 1. An
        // unchanged value returns without touching the layout.
        int clamped = Math.max(1, Math.min(targetCount, webViewCount));
        if (visibleWebViewCount == clamped) {
            return;
        }
        visibleWebViewCount = clamped;
        applyVisibleCount();
    }

    /**
     * 在主线程外调用时同步等待执行完成
     */
    public void setVisibleWebViewCountSync(int count) {
        // On the UI thread it runs directly, because waiting on a task posted to its own queue
        // would stall it; elsewhere it waits up to 2 seconds and ignores a timeout.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            setVisibleWebViewCount(count);
        } else {
            CountDownLatch latch = new CountDownLatch(1);
            post(() -> {
                try {
                    setVisibleWebViewCount(count);
                } finally {
                    latch.countDown();
                }
            });
            try {
                latch.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w(TAG, "setVisibleWebViewCountSync 被中断", e);
            }
        }
    }

    /**
     * 更新容器的位置和大小，并保存位置信息
     */
    public void updatePosition(float x, float y, float width, float height) {
        // The position is stored before any layout change, so it is kept even if a later step
        // throws; dp values are rounded after multiplying by density.
        Log.d(TAG, "更新容器位置: x=" + x + ", y=" + y + ", width=" + width + ", height=" + height);
        
        // 保存位置信息到静态变量
        lastX = x;
        lastY = y;
        lastWidth = width;
        lastHeight = height;
        hasLastPosition = true;
        
        // 获取密度
        float density = getContext().getResources().getDisplayMetrics().density;
        int pixW = Math.round(width * density);
        int pixH = Math.round(height * density);
        int pixX = Math.round(x * density);
        int pixY = Math.round(y * density);
        
        // 更新自身的位置和大小
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(pixW, pixH);
        } else {
            layoutParams.width = pixW;
            layoutParams.height = pixH;
        }
        
        // 设置位置（使用margin）
        layoutParams.leftMargin = pixX;
        layoutParams.topMargin = pixY;
        layoutParams.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
        
        setLayoutParams(layoutParams);
        
        // 设置所有 WebView 的横向缩放为 1/N（N 为可见 WebView 数量）
        float weight = 1f / visibleWebViewCount;
        for (int i = 0; i < webViewCount; i++) {
            if (webViewPool[i] != null) {
                webViewPool[i].setScale(weight, 1.0f);
                Log.d(TAG, "✅ WebView[" + i + "] 已设置缩放");
            }
        }
        
        Log.d(TAG, "✅ 容器位置已更新，所有 WebView 已缩放");
    }

    /**
     * 隐藏整个容器（父容器隐藏，所有子 WebView 也会隐藏）
     */
    public void hideContainer() {
        // GONE takes the container out of layout as well as hiding it; the WebViews are not
        // destroyed.
        this.setVisibility(GONE);
        Log.d(TAG, "✅ 容器已隐藏");
    }

    /**
     * 显示整个容器（父容器显示，所有子 WebView 也会显示）
     */
    public void showContainer() {
        this.setVisibility(VISIBLE);
        Log.d(TAG, "✅ 容器已显示");
    }
}
