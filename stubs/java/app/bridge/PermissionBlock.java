// Stand-in for the Capacitor Filesystem plugin's permission-checked action.
package app.bridge;

import functions.ActionFunction;

import runtime.TaskScope;

public final class PermissionBlock implements Runnable {
    public final ActionFunction action;
    public final TaskScope scope;
    public final Object extra;

    public PermissionBlock(ActionFunction action, TaskScope scope, Object extra) {
        this.action = action;
        this.scope = scope;
        this.extra = extra;
    }

    @Override
    public void run() {
        action.invoke(scope);
    }
}
