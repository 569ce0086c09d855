// Stand-in for the permission library's start delegate: keeps the activity (or other target) a request starts from.
package permission;

public final class StartActivityDelegate {
    public final int kind;
    public final Object target;

    public StartActivityDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
