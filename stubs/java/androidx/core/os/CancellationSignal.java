// Stand-in for androidx.core.os.CancellationSignal: only its cancel-listener interface is used.
package androidx.core.os;

public final class CancellationSignal {
    private CancellationSignal() {
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
