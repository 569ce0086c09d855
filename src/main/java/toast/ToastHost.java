package toast;

/**
 * The toast helpers' holder; showing goes through Toast itself.
 */
public final class ToastHost {
    private static final ToastHost instance = new ToastHost();

    public static ToastHost getInstance() {
        return instance;
    }
}
