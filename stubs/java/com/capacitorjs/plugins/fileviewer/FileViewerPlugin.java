// Stand-in for the Capacitor FileViewer plugin as its helpers reach it.
package com.capacitorjs.plugins.fileviewer;

import android.app.Activity;

import com.getcapacitor.PluginCall;

import kotlin.Unit;

public class FileViewerPlugin {
    public static Object d() {
        return "fileViewer";
    }

    public static Object g() {
        return "fileViewer";
    }

    public static Object f(FileViewerPlugin plugin, String path, PluginCall call, Activity activity) {
        return Unit.INSTANCE;
    }

    public static Object c(FileViewerPlugin plugin, String path, PluginCall call, Activity activity) {
        return Unit.INSTANCE;
    }

    public static Object e(FileViewerPlugin plugin, String path, PluginCall call, Activity activity) {
        return Unit.INSTANCE;
    }
}
