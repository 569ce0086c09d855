// Stand-in for CameraX's SurfaceProcessorNode (its lambda bodies).
package androidx.camera.core.processing;

import androidx.camera.core.SurfaceRequest;

import java.util.Map;

public class SurfaceProcessorNode {
    public boolean released;

    /**
     * Empty; CameraX updates each output's rotation here.
     */
    public static void onTransformationInfoUpdate(Map outputs, SurfaceRequest.TransformationInfo info) {
    }

    public static void markReleased(SurfaceProcessorNode node) {
        node.released = true;
    }
}
