// Stand-in for Glide's AssetPathFetcher (assets, path, kind).
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

public final class k_2 implements e {
    public final AssetManager assets;
    public final String path;
    public final int kind;

    public k_2(AssetManager assets, String path, int kind) {
        this.assets = assets;
        this.path = path;
        this.kind = kind;
    }
}
