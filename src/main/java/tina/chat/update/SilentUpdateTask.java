/*
 * Wraps a manager and an integer action code so that one of four argument-less static
 * SilentUpdateManager calls can run later as a Runnable, with run() selecting the call by the
 * code.
 */
package tina.chat.update;

// 按action在SilentUpdateManager上执行对应的无参操作
public final class SilentUpdateTask implements Runnable {
    public final int action;
    public final SilentUpdateManager manager;

    public SilentUpdateTask(SilentUpdateManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SilentUpdateManager.runCleanupOldVersions(this.manager);
                return;
            case 1:
                SilentUpdateManager.runUpdateCheck(this.manager);
                return;
            case 2:
                SilentUpdateManager.runNotifyUpdateCheckStarted(this.manager);
                return;
            // Every code other than 0, 1 or 2 takes this branch.
            default:
                SilentUpdateManager.runNotifyNoUpdateAvailable(this.manager);
                return;
        }
    }
}
