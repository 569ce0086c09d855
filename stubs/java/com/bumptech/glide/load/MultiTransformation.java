// Stand-in for Glide's MultiTransformation: applies its transformations in order.
package com.bumptech.glide.load;

import android.graphics.Bitmap;

public final class MultiTransformation implements Transformation {
    private final Transformation[] transformations;

    public MultiTransformation(Transformation[] transformations) {
        this.transformations = transformations;
    }

    @Override
    public Bitmap transform(Bitmap source, int width, int height) {
        Bitmap out = source;
        for (Transformation t : transformations) out = t.transform(out, width, height);
        return out;
    }
}
