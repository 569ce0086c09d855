// Stand-in for CameraX's UseCase (androidx.camera.core): a use case knows the lens it is bound to, or null when unbound.
package androidx.camera.core;

public abstract class UseCase {
    private volatile CameraSelector camera;

    /** Called by the camera provider when it binds (selector) or unbinds (null) this use case. */
    public void bindTo(CameraSelector selector) {
        camera = selector;
    }

    CameraSelector getBoundCamera() {
        return camera;
    }
}
