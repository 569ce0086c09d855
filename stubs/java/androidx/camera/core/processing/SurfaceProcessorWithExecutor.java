// Stand-in for CameraX's SurfaceProcessorWithExecutor (its lambda bodies).
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;

public class SurfaceProcessorWithExecutor {
    public static void closeOutput(SurfaceProcessorWithExecutor x, SurfaceOutput output) {
        output.close();
    }

    public static void willNotProvideSurface(SurfaceProcessorWithExecutor x, SurfaceRequest request) {
        request.willNotProvideSurface();
    }
}
