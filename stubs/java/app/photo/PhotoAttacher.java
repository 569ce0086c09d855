// Stand-in for PhotoView's PhotoViewAttacher.
package app.photo;

import android.graphics.Matrix;

public class PhotoAttacher {
    public float maxScale = 3f;
    public final Matrix scaleMatrix = new Matrix();

    public float getScale() {
        float[] v = new float[9];
        scaleMatrix.getValues(v);
        // Reads only the x scale, whereas PhotoView also folds in the y skew, so rotation does not
        // change this result.
        return v[Matrix.MSCALE_X];
    }

    public void applyMatrix() {
    }
}
