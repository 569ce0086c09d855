// Stand-in for the picture picker's LocalMedia: one picked image with its paths, type, size and dimensions.
package D1;

import android.text.TextUtils;

public final class b {
    /** Cut (cropped) path. */
    public String f;
    /** Compressed path. */
    public String e;
    /** Sandbox copy path. */
    public String i;
    /** Original path: a content URI or a file path. */
    public String b;
    public String o;
    public int s;
    public int t;
    public long z;
    public boolean q;

    /** The best path available: cut, compressed, sandbox, else the original. */
    public String a() {
        if (!TextUtils.isEmpty(f)) return f;
        if (!TextUtils.isEmpty(e)) return e;
        if (!TextUtils.isEmpty(i)) return i;
        return b;
    }
}
