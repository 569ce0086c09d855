// Stand-in for the picture picker's compress-result collector: records each compressed path and delivers the result once all are in.
package s3;

import java.io.File;
import java.util.ArrayList;

public final class a_2 implements F1.b {
    private final ArrayList<D1.b> result;
    private final Runnable done;
    private int answered;

    public a_2(ArrayList<D1.b> result, Runnable done) {
        this.result = result;
        this.done = done;
    }

    /** A null or missing compressed file marks that image as not compressed: it keeps its original path. */
    @Override
    public void g(String source, String compressedPath) {
        for (D1.b media : result) {
            if (media.b != null && media.b.equals(source) && media.e == null) {
                if (compressedPath != null && new File(compressedPath).exists()) media.e = compressedPath;
                break;
            }
        }
        if (++answered >= result.size()) done.run();
    }
}
