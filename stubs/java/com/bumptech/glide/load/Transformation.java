// Stand-in for Glide's Transformation: turns a decoded bitmap into the one shown at the target size.
package com.bumptech.glide.load;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap transform(Bitmap source, int width, int height);
}
