/*
 * Click listener that routes a tap, together with the clicked view, to a static
 * PhotoBrowserActivity handler chosen by action. Code 0 goes to onSaveClicked, 1 to
 * onShareClicked, and every other code, including negatives, to onCloseClicked.
 */
package tina.chat;

import android.view.View;

public final class PhotoBrowserClickListener implements View.OnClickListener {
    public final int action;
    public final PhotoBrowserPlugin.PhotoBrowserActivity activity;

    public PhotoBrowserClickListener(PhotoBrowserPlugin.PhotoBrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PhotoBrowserPlugin.PhotoBrowserActivity.onSaveClicked(this.activity, view);
                return;
            case 1:
                PhotoBrowserPlugin.PhotoBrowserActivity.onShareClicked(this.activity, view);
                return;
            default:
                PhotoBrowserPlugin.PhotoBrowserActivity.onCloseClicked(this.activity, view);
                return;
        }
    }
}
