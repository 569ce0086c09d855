// Stand-in for Capacitor's WebViewLocalServer: serves the app's assets/public for https://localhost/.
package com.getcapacitor;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class WebViewLocalServer {
    /**
     * The host is fixed here, while Capacitor reads the hostname from its server config and uses
     * localhost only as the default.
     */
    public static final String HOST = "localhost";
    public static final String START_URL = "https://" + HOST + "/";
    private final Context context;

    public WebViewLocalServer(Context context) {
        this.context = context;
    }

    /** The asset for a local-host URL (index.html for "/" and for routes with no file), else null. */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        Uri url = request.getUrl();
        if (!HOST.equals(url.getHost())) return null;
        String path = url.getPath() == null || url.getPath().isEmpty() || url.getPath().equals("/") ? "/index.html" : url.getPath();
        InputStream in = open(path);
        if (in == null && !path.substring(path.lastIndexOf('/') + 1).contains(".")) in = open(path = "/index.html");
        if (in == null) return new WebResourceResponse("text/plain", "utf-8", 404, "Not Found", new HashMap<>(), null);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String mime = ext.equals("js") || ext.equals("mjs") ? "application/javascript" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "utf-8", in);
    }

    private InputStream open(String path) {
        try {
            return context.getAssets().open("public" + path);
        } catch (IOException e) {
            return null;
        }
    }
}
