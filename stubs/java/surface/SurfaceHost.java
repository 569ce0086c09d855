// Stand-in for the picture picker's video surface holder.
package surface;

import android.view.SurfaceView;

public class SurfaceHost {
    public SurfaceView videoSurface;
}
