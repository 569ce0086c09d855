// Stand-in for the picture picker's permission lists.
package app.permission;

public final class Permissions {
    public static final String[] cameraPermissions = {"android.permission.CAMERA"};
}
