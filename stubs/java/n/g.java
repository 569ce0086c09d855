// Stand-in for Glide's MultiTransformation: applies its transformations in order.
package n;

import android.graphics.Bitmap;

public final class g implements n_2 {
    private final n_2[] transformations;

    public g(n_2[] transformations) {
        this.transformations = transformations;
    }

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        Bitmap out = source;
        for (n_2 t : transformations) out = t.transform(out, width, height);
        return out;
    }
}
