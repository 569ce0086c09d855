/*
 * Runnable that passes its stored string to a static PhotoBrowserActivity method along with the
 * activity. Action 0 runs runSaveImage and any other value runs runShareImage, so a single class
 * serves both calls.
 */
package tina.chat;

public final class PhotoBrowserStringTask implements Runnable {
    public final int action;
    public final PhotoBrowserPlugin.PhotoBrowserActivity activity;
    public final String text;

    public PhotoBrowserStringTask(PhotoBrowserPlugin.PhotoBrowserActivity activity, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PhotoBrowserPlugin.PhotoBrowserActivity.runSaveImage(this.activity, this.text);
                return;
            default:
                PhotoBrowserPlugin.PhotoBrowserActivity.runShareImage(this.activity, this.text);
                return;
        }
    }
}
