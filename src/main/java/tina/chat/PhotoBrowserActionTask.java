/*
 * Runnable that maps an action code to one static method of
 * PhotoBrowserPlugin.PhotoBrowserActivity and calls it with the stored activity. Codes 0, 1 and 2
 * select fixed callbacks, and any other value, such as 3 or -1, falls through to announceSaved.
 */
package tina.chat;

public final class PhotoBrowserActionTask implements Runnable {
    public final int action;
    public final PhotoBrowserPlugin.PhotoBrowserActivity activity;

    public PhotoBrowserActionTask(PhotoBrowserPlugin.PhotoBrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PhotoBrowserPlugin.PhotoBrowserActivity.announceSavedToAlbum(this.activity);
                return;
            case 1:
                PhotoBrowserPlugin.PhotoBrowserActivity.notifyUriMissing(this.activity);
                return;
            case 2:
                PhotoBrowserPlugin.PhotoBrowserActivity.showPermissionDenied(this.activity);
                return;
            default:
                PhotoBrowserPlugin.PhotoBrowserActivity.announceSaved(this.activity);
                return;
        }
    }
}
