// Stand-in for the picture picker's compress-result collector: records each compressed path and delivers the result once all are in.
package com.luck.picture.lib.basic;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import java.io.File;
import java.util.ArrayList;

public final class CompressResultCollector implements OnKeyValueResultCallbackListener {
    private final ArrayList<LocalMedia> result;
    private final Runnable done;
    private int answered;

    public CompressResultCollector(ArrayList<LocalMedia> result, Runnable done) {
        this.result = result;
        this.done = done;
    }

    /** A null or missing compressed file marks that image as not compressed: it keeps its original path. */
    @Override
    public void onCallback(String source, String compressedPath) {
        for (LocalMedia media : result) {
            if (media.path != null && media.path.equals(source) && media.compressPath == null) {
                if (compressedPath != null && new File(compressedPath).exists()) media.compressPath = compressedPath;
                break;
            }
        }
        if (++answered >= result.size()) done.run();
    }
}
