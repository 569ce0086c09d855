package toast;

/**
 * A toast shown through the system (notifications allowed).
 */
public final class CompatToast extends ToastPresenter {
    public CompatToast(ToastManager manager) {
        super(manager);
    }
}
