/*
 * A Runnable that holds one deferred call, chosen by kind. Kind 0 passes the Activity argument and
 * callback to dispatchOnDenied on a permission handler. Any other kind passes the String argument
 * and callback to checkInvitationCode. Fields are cast only when run executes, so target, argument
 * and callback must match kind or run throws ClassCastException.
 */
package tina.chat;

import android.app.Activity;

/**
 * 任务 Runnable 封装类
 *
 * 根据任务类型分派执行相应操作
 */
public final class TaskRunnable implements Runnable {

    /**
     * 任务类型
     */
    public final int kind;

    /**
     * 目标对象
     */
    public final Object target;

    /**
     * 任务参数
     */
    public final Object argument;

    /**
     * 回调
     */
    public final Object callback;

    /**
     * 构造函数
     *
     * @param target   目标对象
     * @param argument 任务参数
     * @param callback 回调
     * @param kind     任务类型
     */
    public TaskRunnable(Object target, Object argument, Object callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // 根据任务类型执行相应操作
        switch (kind) {
            case 0:
                ((NativeInputPlugin.PermissionRequestHandler) this.target).dispatchOnDenied((Activity) this.argument, (NativeInputPlugin.PermissionCallback) this.callback);
                return;
            default:
                ((InvitationCodeManager) this.target).checkInvitationCode((String) this.argument, (InvitationCodeManager.InvitationCodeCallback) this.callback);
                return;
        }
    }
}
