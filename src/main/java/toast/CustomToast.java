/*
 * Shows a toast either by adding contentView to a window manager with layoutParams or, when no
 * window manager has been set, through the platform toast. The added flag records which path ran,
 * so dismiss removes the view or cancels the toast to match.
 */
package toast;

import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import app.task.TaskRunnable;

/**
 * A toast drawn in its own window when overlays are allowed (kind 1), else a plain system toast.
 */
public final class CustomToast extends ToastPresenter {
    public final int kind;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    private boolean added;

    public CustomToast(ToastManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    public void show() {
        if (windowManager == null) {
            super.show();
            return;
        }
        windowManager.addView(contentView, layoutParams);
        added = true;
        // The delayed task is posted to the main looper two seconds after the view goes in.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(11, this), 2000L);
    }

    public void dismiss() {
        // removeView on a view that was never added throws, hence the flag check.
        if (added) {
            windowManager.removeView(contentView);
            added = false;
        } else {
            toast.cancel();
        }
    }
}
