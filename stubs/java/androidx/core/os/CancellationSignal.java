// Stand-in for androidx.core.os.CancellationSignal: cancels once and tells its listener.
package androidx.core.os;

public final class CancellationSignal {
    private boolean canceled;
    private OnCancelListener listener;

    public interface OnCancelListener {
        void onCancel();
    }

    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    public void cancel() {
        OnCancelListener l;
        synchronized (this) {
            if (canceled) return;
            canceled = true;
            l = listener;
        }
        if (l != null) l.onCancel();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        boolean now;
        synchronized (this) {
            this.listener = listener;
            now = canceled;
        }
        if (now && listener != null) listener.onCancel();
    }
}
