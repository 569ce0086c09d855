// Stand-in for CameraX's DynamicRange.
package androidx.camera.core;

public final class DynamicRange {
    public static final DynamicRange SDR = new DynamicRange();
}
