// Stand-in for the picture picker's camera-select callback.
package app.callback;

public interface SelectCallback {
    void openCamera();
}
