// Stand-in for CameraX's Preview (androidx.camera.core): hands the bound lens to the view that shows the viewfinder.
package androidx.camera.core;

public final class Preview extends UseCase {
    /** Receives the lens whose frames are shown, or null when the preview stops. */
    public interface SurfaceProvider {
        void onSurfaceRequested(CameraSelector camera);
    }

    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(getBoundCamera());
        }
    }

    @Override
    public void bindTo(CameraSelector selector) {
        super.bindTo(selector);
        if (surfaceProvider != null) {
            surfaceProvider.onSurfaceRequested(selector);
        }
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
