// Stand-in for CameraX's SurfaceRequest.
package androidx.camera.core;

public class SurfaceRequest {
    public boolean willNotProvide;

    /**
     * Always returns true, whereas CameraX returns false when the request was already completed.
     */
    public boolean willNotProvideSurface() {
        willNotProvide = true;
        return true;
    }

    public static final class TransformationInfo {
    }

    public interface TransformationInfoListener {
        void onTransformationInfoUpdate(TransformationInfo info);
    }
}
