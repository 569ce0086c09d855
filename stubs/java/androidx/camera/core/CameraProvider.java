// Stand-in for CameraX's CameraProvider.
package androidx.camera.core;

public interface CameraProvider {
}
