// Stand-in for the permission library's result callback, under the name its callers here use: an alias of callback.PermissionCallback.
package callbacks;

public interface PermissionCallback extends callback.PermissionCallback {
}
