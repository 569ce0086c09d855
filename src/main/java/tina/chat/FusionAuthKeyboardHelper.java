/*
 * Focuses an EditText and brings up the soft keyboard once the view is actually usable, by
 * reposting itself on the view's message queue. Each run checks attachment, visibility, nonzero
 * size and window focus. Until all of these hold, it reposts after 100 ms and counts tries in the
 * shared attempts array. After that it focuses the box, moves the cursor to the end and asks the
 * input method to show.
 */
package tina.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class FusionAuthKeyboardHelper implements Runnable {
    final EditText target;
    final Activity activity;
    /**
     * A one-element array, so the count survives every repost of this same instance and stays
     * visible to whoever created it.
     */
    final int[] attempts;

    public FusionAuthKeyboardHelper(FusionAuthManager fusionAuthManager, EditText editText, Activity activity, final int[] attempts) {
        this.target = editText;
        this.activity = activity;
        this.attempts = attempts;
    }

    @Override
    public void run() {
        try {
            boolean attached = this.target.isAttachedToWindow();
            boolean visible = this.target.getVisibility() == View.VISIBLE && this.target.isShown();
            boolean hasSize = this.target.getWidth() > 0 && this.target.getHeight() > 0;
            boolean hasFocus = this.activity.hasWindowFocus();
            if (!attached || !visible || !hasSize || !hasFocus) {
                // 视图尚未就绪时每 100ms 重试一次
                if (this.attempts[0]++ < 20) {
                    this.target.postDelayed(this, 100L);
                }
                return;
            }
            if (!this.target.hasFocus()) {
                this.target.clearFocus();
                this.target.requestFocus();
                this.target.requestFocusFromTouch();
            }
            if (this.target.getText() != null) {
                this.target.setSelection(this.target.getText().length());
            }
            final InputMethodManager imm = (InputMethodManager) this.target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.isActive(this.target)) {
                    imm.showSoftInput(this.target, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // When the box is not the active input target, the keyboard is forced open and
                    // a normal show request follows 120 ms later.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    this.target.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                imm.showSoftInput(FusionAuthKeyboardHelper.this.target, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Throwable ignored) {
                            }
                        }
                    }, 120L);
                }
            }
        } catch (Throwable t) {
        }
    }

    static void showSoftInputSafely(InputMethodManager imm, EditText et) {
        try {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        } catch (Throwable ignored) {
        }
    }
}
