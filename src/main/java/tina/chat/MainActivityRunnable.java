/*
 * Runnable that calls one of four static MainActivity methods on the captured activity, selected
 * by kind: reload web content, check the custom web path, check web content, or check for updates
 * on startup.
 */
package tina.chat;

public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity mainActivity;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.mainActivity = activity;
    }

    @Override
    public final void run() {
        // Kind 3 and every unlisted value reach checkUpdatesOnStartup.
        switch (kind) {
            case 0:
                MainActivity.reloadWebViewContent(mainActivity);
                return;
            case 1:
                MainActivity.checkCustomWebPath(mainActivity);
                return;
            case 2:
                MainActivity.checkWebViewContent(mainActivity);
                return;
            default:
                MainActivity.checkUpdatesOnStartup(mainActivity);
        }
    }
}
