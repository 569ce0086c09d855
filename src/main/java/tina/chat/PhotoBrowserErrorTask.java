package tina.chat;

/**
 * Runnable that passes its stored exception to the activity; action 0 calls notifySaveError, and
 * every other code calls notifySaveErrorMessage.
 */
public final class PhotoBrowserErrorTask implements Runnable {
    public final int action;
    public final PhotoBrowserPlugin.PhotoBrowserActivity activity;
    public final Exception error;

    public PhotoBrowserErrorTask(PhotoBrowserPlugin.PhotoBrowserActivity photoBrowserActivity, Exception exc, int i) {
        this.action = i;
        this.activity = photoBrowserActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                Exception exc = this.error;
                PhotoBrowserPlugin.PhotoBrowserActivity.notifySaveError(this.activity, exc);
                return;
            default:
                Exception exc2 = this.error;
                PhotoBrowserPlugin.PhotoBrowserActivity.notifySaveErrorMessage(this.activity, exc2);
                return;
        }
    }
}
