// Stand-in for the permission library's result callback, under the name its callers here use.
package callback;

public interface PermissionCallback extends Y0.e {
}
