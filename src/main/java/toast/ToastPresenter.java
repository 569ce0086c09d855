/*
 * Wraps one platform Toast built from the app context the Utils call returns. prepare sets a short
 * duration, and show displays that Toast unless a subclass overrides it.
 */
package toast;

import android.view.View;
import android.widget.Toast;

/**
 * One toast being shown: a platform Toast carrying contentView.
 */
public abstract class ToastPresenter {
    public final ToastManager manager;
    public final Toast toast;
    public View contentView;

    protected ToastPresenter(ToastManager manager) {
        this.manager = manager;
        this.toast = new Toast(com.bumptech.glide.Utils.getApp());
    }

    public void prepare() {
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }
}
