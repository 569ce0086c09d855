// Stand-in for CameraX's CameraX.
package androidx.camera.core;

public final class CameraX {
}
