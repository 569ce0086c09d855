/*
 * Routes WebView resource requests for the bridge's local host. HTML and the root page, and files
 * with common static extensions, are read from the directory that holds the current hot-update web
 * entry reported by SilentUpdateManager; everything else is handed to the wrapped
 * WebViewLocalServer, and so are static files not found there. Requests for other hosts pass
 * straight through. HTML replies carry no-cache and a UTF-8 charset, static files carry a one-year
 * cache header, and both paths check that the resolved file stays inside the update directory.
 */
package tina.chat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.getcapacitor.Bridge;
import com.getcapacitor.WebViewLocalServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import tina.chat.update.SilentUpdateManager;

/**
 * 自定义WebViewLocalServer
 * 在shouldInterceptRequest过程中添加HTML资源拦截能力
 */
public class CustomWebViewLocalServer {
    /**
     * Serves the local host's HTML, main page and common static files from the hot-update
     * directory. Everything else goes to the original local server.
     */
    private static final String TAG = "CustomWebViewLocalServer";
    
    private final Context context;
    private final Bridge bridge;
    /**
     * Receives every request this class does not serve itself; getOriginalServer also exposes it
     * to other code.
     */
    private final WebViewLocalServer originalServer;
    /**
     * getCurrentWebPath is read afresh on every HTML or static request rather than being cached in
     * this class.
     */
    private final SilentUpdateManager updateManager;

    public CustomWebViewLocalServer(Context context, Bridge bridge, 
                                   WebViewLocalServer originalServer, 
                                   SilentUpdateManager updateManager) {
        this.context = context;
        this.bridge = bridge;
        this.originalServer = originalServer;
        this.updateManager = updateManager;
        Log.d(TAG, "CustomWebViewLocalServer initialized");
    }

    /**
     * 获取原始的WebViewLocalServer（供外部访问）
     */
    public WebViewLocalServer getOriginalServer() {
        return originalServer;
    }

    /**
     * 拦截WebView资源请求
     */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        Uri uri = request.getUrl();
        String path = uri.getPath();
        
        Log.d(TAG, "Intercepting request: " + uri.toString());

        // 只拦截本地服务器（bridge的host）的请求，远程请求交给原始处理程序
        if (!bridge.getHost().equals(uri.getHost())) {
            return originalServer.shouldInterceptRequest(request);
        }

        // 拦截主页面请求和HTML资源请求
        if (isMainPageRequest(path) || isHtmlRequest(path)) {
            return handleHotUpdateRequest(request);
        }

        // 拦截静态资源请求（JS、CSS等）
        if (isStaticResourceRequest(path)) {
            return handleStaticResourceRequest(request);
        }

        // 对于其他请求，使用原始处理程序
        return originalServer.shouldInterceptRequest(request);
    }

    /**
     * 处理HTML资源请求（主页面和其他HTML文件）
     */
    private WebResourceResponse handleHotUpdateRequest(WebResourceRequest request) {
        try {
            // 有热更新目录时从热更新目录加载
            String currentWebPath = updateManager.getCurrentWebPath();
            if (currentWebPath != null) {
                // The result is returned as-is, so a missing HTML file yields null rather than the
                // original server's response, and CustomWebViewClient then asks its wrapped
                // client. Errors inside loadFromHotUpdatePath are caught there, so this catch only
                // sees failures from getCurrentWebPath.
                return loadFromHotUpdatePath(request, currentWebPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load from hot update path", e);
        }

        // 没有热更新目录或加载出错时，回退到原始服务器
        return originalServer.shouldInterceptRequest(request);
    }

    /**
     * 处理静态资源请求（JS、CSS等）
     */
    private WebResourceResponse handleStaticResourceRequest(WebResourceRequest request) {
        try {
            // 尝试从热更新目录加载静态资源
            String currentWebPath = updateManager.getCurrentWebPath();
            if (currentWebPath != null) {
                // loadStaticResourceFromHotUpdate reads getCurrentWebPath again itself. Unlike the
                // HTML path, a null result here falls through to the original server.
                WebResourceResponse response = loadStaticResourceFromHotUpdate(request);
                if (response != null) {
                    return response;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load static resource from hot update path", e);
        }

        // 如果无法从热更新目录加载，回退到原始服务器
        return originalServer.shouldInterceptRequest(request);
    }

    /**
     * 判断是否是HTML文件请求
     */
    private boolean isHtmlRequest(String path) {
        return path != null && path.endsWith(".html");
    }

    /**
     * 判断是否是主页面请求
     */
    private boolean isMainPageRequest(String path) {
        // A null path also counts as the main page. loadFromHotUpdatePath then throws on
        // requestPath.equals, logs the exception and returns null.
        return path == null || path.equals("/") || path.isEmpty();
    }

    /**
     * 判断是否是静态资源请求
     */
    private boolean isStaticResourceRequest(String path) {
        if (path == null) return false;
        
        // Lowercased so that ".PNG" or ".Js" still match. Only the listed extensions count, so for
        // example ".mjs" or ".webp" go to the original server.
        String lowercasePath = path.toLowerCase();
        return lowercasePath.endsWith(".js") || 
               lowercasePath.endsWith(".css") || 
               lowercasePath.endsWith(".png") || 
               lowercasePath.endsWith(".jpg") || 
               lowercasePath.endsWith(".jpeg") || 
               lowercasePath.endsWith(".gif") || 
               lowercasePath.endsWith(".svg") || 
               lowercasePath.endsWith(".ico") ||
               lowercasePath.endsWith(".woff") ||
               lowercasePath.endsWith(".woff2") ||
               lowercasePath.endsWith(".ttf") ||
               lowercasePath.endsWith(".eot") ||
               lowercasePath.endsWith(".json") ||
               lowercasePath.endsWith(".xml");
    }

    /**
     * 从热更新路径加载内容
     */
    private WebResourceResponse loadFromHotUpdatePath(WebResourceRequest request, String webPath) {
        if (webPath == null) return null;
        
        try {
            // 移除file://前缀
            String localPath = webPath.replace("file://", "");
            File baseDir = new File(localPath).getParentFile();
            
            String requestPath = request.getUrl().getPath();
            File requestedFile;
            
            if (requestPath.equals("/") || requestPath.isEmpty()) {
                // The root path maps to index.html in that directory.
                requestedFile = new File(baseDir, "index.html");
            } else {
                // 移除开头的斜杠
                if (requestPath.startsWith("/")) {
                    // Turns "/css/app.css" into "css/app.css" so it resolves relative to baseDir.
                    requestPath = requestPath.substring(1);
                }
                requestedFile = new File(baseDir, requestPath);
            }
            
            // Directories, missing files and paths leading out of the update directory give null
            // rather than an error response.
            if (requestedFile.exists() && requestedFile.isFile() && isInside(baseDir, requestedFile)) {
                Log.d(TAG, "Loading from hot update: " + requestedFile.getAbsolutePath());
                
                // The stream is handed to the WebResourceResponse and not closed here, because the
                // WebView reads it after this method returns.
                InputStream inputStream = new FileInputStream(requestedFile);
                String mimeType = getMimeType(requestedFile.getName());
                
                // 构建响应头
                Map<String, String> responseHeaders = new HashMap<>();
                // no-cache makes the WebView revalidate HTML on each load, so an updated page is
                // picked up. The charset is fixed at UTF-8 for every file served here.
                responseHeaders.put("Cache-Control", "no-cache");
                
                return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", responseHeaders, inputStream);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load from hot update path", e);
        }
        
        return null;
    }

    /**
     * 从热更新目录加载静态资源
     */
    private WebResourceResponse loadStaticResourceFromHotUpdate(WebResourceRequest request) {
        try {
            String currentWebPath = updateManager.getCurrentWebPath();
            if (currentWebPath == null) return null;
            
            // 移除file://前缀
            String localPath = currentWebPath.replace("file://", "");
            File baseDir = new File(localPath).getParentFile();
            
            String requestPath = request.getUrl().getPath();
            
            // 移除开头的斜杠
            if (requestPath.startsWith("/")) {
                requestPath = requestPath.substring(1);
            }
            
            File requestedFile = new File(baseDir, requestPath);
            
            if (requestedFile.exists() && requestedFile.isFile() && isInside(baseDir, requestedFile)) {
                Log.d(TAG, "Loading static resource from hot update: " + requestedFile.getAbsolutePath());
                
                InputStream inputStream = new FileInputStream(requestedFile);
                String mimeType = getMimeType(requestedFile.getName());
                
                // 构建响应头
                Map<String, String> responseHeaders = new HashMap<>();
                // 31536000 seconds is 365 × 86400, one year. Static files get this long lifetime,
                // while HTML gets no-cache.
                responseHeaders.put("Cache-Control", "public, max-age=31536000");
                
                // The encoding is null because these files may be binary, such as images and
                // fonts.
                return new WebResourceResponse(mimeType, null, 200, "OK", responseHeaders, inputStream);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load static resource from hot update path", e);
        }
        
        return null;
    }

    /**
     * 文件是否在目录内（解码后的路径可含 ".." 段）
     */
    private boolean isInside(File dir, File file) throws java.io.IOException {
        // Compares canonical paths, which resolve ".." and symlinks. The added separator stops a
        // sibling with a shared prefix from matching: with dir "/x/www", "/x/www2/a.js" fails
        // while "/x/www/a.js" passes, and "../secret" resolves to "/x/secret" and fails. The
        // directory itself also fails this test, though isFile already excludes it.
        return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
    }

    /**
     * 根据文件名获取MIME类型
     */
    private String getMimeType(String fileName) {
        // The platform's guess is tried first. The fallback chain covers extensions it may not
        // know, and any unlisted extension becomes application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(fileName);
        if (mimeType == null) {
            String lowerFileName = fileName.toLowerCase();
            if (lowerFileName.endsWith(".html")) {
                mimeType = "text/html";
            } else if (lowerFileName.endsWith(".css")) {
                mimeType = "text/css";
            } else if (lowerFileName.endsWith(".js") || lowerFileName.endsWith(".mjs")) {
                mimeType = "application/javascript";
            } else if (lowerFileName.endsWith(".json")) {
                mimeType = "application/json";
            } else if (lowerFileName.endsWith(".xml")) {
                mimeType = "application/xml";
            } else if (lowerFileName.endsWith(".svg")) {
                mimeType = "image/svg+xml";
            } else if (lowerFileName.endsWith(".woff")) {
                mimeType = "font/woff";
            } else if (lowerFileName.endsWith(".woff2")) {
                mimeType = "font/woff2";
            } else if (lowerFileName.endsWith(".ttf")) {
                mimeType = "font/ttf";
            } else if (lowerFileName.endsWith(".eot")) {
                mimeType = "application/vnd.ms-fontobject";
            } else {
                mimeType = "application/octet-stream";
            }
        }
        return mimeType;
    }
}
