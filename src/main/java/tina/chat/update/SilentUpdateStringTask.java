/*
 * Wraps a manager, a string and an integer action code so that one of four static
 * SilentUpdateManager calls can run later as a Runnable. run() picks the call by the code and
 * passes it the stored manager and string.
 */
package tina.chat.update;

// 按action在SilentUpdateManager上执行带字符串参数的对应操作
public final class SilentUpdateStringTask implements Runnable {
    public final int action;
    public final String argument;
    public final SilentUpdateManager manager;

    public SilentUpdateStringTask(SilentUpdateManager manager, String argument, int action) {
        this.action = action;
        this.manager = manager;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SilentUpdateManager.runNotifyUpdateInstalled(this.manager, this.argument);
                return;
            case 1:
                SilentUpdateManager.runNotifyDownloadStarted(this.manager, this.argument);
                return;
            case 2:
                SilentUpdateManager.runNotifyDownloadCompleted(this.manager, this.argument);
                return;
            // Any code other than 0, 1 or 2, negatives included, lands here.
            default:
                SilentUpdateManager.runNotifyUpdateError(this.manager, this.argument);
                return;
        }
    }
}
