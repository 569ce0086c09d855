/*
 * Wraps another WebViewClient so that resource requests are offered first to a
 * CustomWebViewLocalServer, while the page-start, page-finish and URL-override callbacks go
 * straight to the wrapped client. When no wrapped client is given, each callback uses the
 * WebViewClient default behaviour through super.
 */
package tina.chat;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebViewClient
 * 包装原始的WebViewClient，添加热更新资源拦截能力
 */
public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";
    
    private final CustomWebViewLocalServer customServer;
    /**
     * May be null; every override checks it and falls back to the base-class behaviour instead.
     */
    private final WebViewClient originalClient;

    public CustomWebViewClient(WebViewClient originalClient, CustomWebViewLocalServer customServer) {
        this.originalClient = originalClient;
        this.customServer = customServer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (originalClient != null) {
            originalClient.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (originalClient != null) {
            originalClient.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // 首先尝试从自定义服务器获取资源
        try {
            // The custom server already hands requests it does not serve to its own wrapped local
            // server, so null here means neither of them produced a response.
            WebResourceResponse customResponse = customServer.shouldInterceptRequest(request);
            if (customResponse != null) {
                Log.d(TAG, "Served from custom server: " + request.getUrl());
                return customResponse;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed so the request still falls through to the
            // wrapped client below instead of failing the load.
            Log.e(TAG, "Error in custom server", e);
        }

        // 如果自定义服务器无法处理，使用原始处理程序
        if (originalClient != null) {
            return originalClient.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (originalClient != null) {
            return originalClient.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
