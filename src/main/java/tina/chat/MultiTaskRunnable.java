/*
 * Runnable that pairs an untyped target and one argument with a kind that chooses among seven
 * static calls. These span the camera save callback, FusionAuth helpers, FunASRManager and the
 * photo browser. run casts target and argument to the types the chosen call needs, so the creator
 * must pass objects that match the kind.
 */
package tina.chat;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiTaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // For example, kind 5 with a PhotoBrowserActivity and a File shares that file. Kind 6, or
        // any higher value, treats argument as an IOException to report, so passing a File there
        // throws ClassCastException.
        switch (kind) {
            case 0:
                CustomCameraSaveCallback.onSaved((CustomCameraSaveCallback) target, (File) argument);
                return;
            case 1:
                FusionAuthCallback.showVerifyToast((Activity) target, (String) argument);
                return;
            case 2:
                FusionAuthKeyboardHelper.showSoftInputSafely((InputMethodManager) target, (EditText) argument);
                return;
            case 3:
                CustomCameraActivity.invokeStartCamera((CustomCameraActivity) target, (com.google.common.util.concurrent.ListenableFuture) argument);
                return;
            case 4:
                FunASRManager.dispatchAudioData((FunASRManager) target, (StringBuilder) argument);
                return;
            case 5:
                PhotoBrowserPlugin.PhotoBrowserActivity.shareFile((PhotoBrowserPlugin.PhotoBrowserActivity) target, (File) argument);
                return;
            default:
                PhotoBrowserPlugin.PhotoBrowserActivity.notifyShareError((PhotoBrowserPlugin.PhotoBrowserActivity) target, (IOException) argument);
                return;
        }
    }
}
