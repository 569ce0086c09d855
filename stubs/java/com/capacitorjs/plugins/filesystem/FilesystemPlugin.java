// Stand-in for the Capacitor Filesystem plugin as its helpers reach it.
package com.capacitorjs.plugins.filesystem;

import app.bridge.PermissionBlock;

import com.getcapacitor.PluginCall;

import runtime.FilePath;

public class FilesystemPlugin {
    public static Object d() {
        return "filesystem";
    }

    public static void onDownloadProgress(PluginCall call, FilesystemPlugin plugin, Integer transferred, Integer total) {
    }

    public void runWithPermission(FilePath path, PluginCall call, PermissionBlock block) {
        block.run();
    }
}
