// Stand-in for CameraX's PreviewView (androidx.camera.view): shows the bound lens's viewfinder as a plain colour.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;

/**
 * Shows a flat colour for the bound lens, never camera frames, unlike CameraX.
 */
public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return camera -> post(() -> setBackgroundColor(camera == null ? Color.BLACK
                : camera.getLensFacing() == CameraSelector.LENS_FACING_FRONT ? Color.rgb(0, 160, 0) : Color.rgb(0, 0, 160)));
    }
}
