// Stand-in for the picture picker's item-size cache.
package layout;

import android.util.SparseArray;

public final class SizeProvider {
    public static final SparseArray<Size> sizes = new SparseArray<>();

    public static Size get(int position) {
        return sizes.get(position);
    }

    public static final class Size {
        public int width;
        public int height;
    }
}
