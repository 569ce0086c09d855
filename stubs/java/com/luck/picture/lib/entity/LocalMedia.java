// Stand-in for the picture picker's LocalMedia: one picked image with its paths, type, size and dimensions.
package com.luck.picture.lib.entity;

import android.text.TextUtils;

public final class LocalMedia {
    /** Cut (cropped) path. */
    public String cutPath;
    /** Compressed path. */
    public String compressPath;
    /** Sandbox copy path. */
    public String sandboxPath;
    /** Original path: a content URI or a file path. */
    public String path;
    public String mimeType;
    public int width;
    public int height;
    public long size;
    public boolean isCameraSource;

    /** The best path available: cut, compressed, sandbox, else the original. */
    public String getAvailablePath() {
        if (!TextUtils.isEmpty(cutPath)) return cutPath;
        if (!TextUtils.isEmpty(compressPath)) return compressPath;
        if (!TextUtils.isEmpty(sandboxPath)) return sandboxPath;
        return path;
    }
}
