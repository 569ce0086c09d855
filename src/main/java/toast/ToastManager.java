package toast;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * The toast settings: the icons shown left, top, right and bottom of the text, and the toast
 * shown last.
 */
public final class ToastManager {
    public static final ToastManager instance = new ToastManager();
    public static final ToastManager INSTANCE = instance;
    public static WeakReference<ToastPresenter> current;

    public final Drawable[] icons = new Drawable[4];
}
