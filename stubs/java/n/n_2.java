// Stand-in for Glide's Transformation: turns a decoded bitmap into the one shown at the target size.
package n;

import android.graphics.Bitmap;

public interface n_2 {
    Bitmap transform(Bitmap source, int width, int height);
}
