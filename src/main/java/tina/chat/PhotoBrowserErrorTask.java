/*
 * Runnable that hands its stored exception to one of two static PhotoBrowserActivity callbacks.
 * Action 0 calls notifySaveError and any other value calls notifySaveErrorMessage, each with the
 * stored activity and error.
 */
package tina.chat;

public final class PhotoBrowserErrorTask implements Runnable {
    public final int action;
    public final PhotoBrowserPlugin.PhotoBrowserActivity activity;
    public final Exception error;

    public PhotoBrowserErrorTask(PhotoBrowserPlugin.PhotoBrowserActivity activity, Exception error, int action) {
        this.action = action;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PhotoBrowserPlugin.PhotoBrowserActivity.notifySaveError(this.activity, this.error);
                return;
            default:
                PhotoBrowserPlugin.PhotoBrowserActivity.notifySaveErrorMessage(this.activity, this.error);
                return;
        }
    }
}
