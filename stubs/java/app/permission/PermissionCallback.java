// Stand-in for the picture picker's permission callback.
package app.permission;

public interface PermissionCallback {
    void requestPermissions();
}
