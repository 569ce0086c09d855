package app.crash;

import java.util.ArrayList;

/**
 * The SDK's crash handler: tells each listener, then hands the crash on to the handler it replaced.
 */
public final class YusUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static YusUncaughtExceptionHandler instance;
    /** Thread.UncaughtExceptionHandler listeners (the StartupTracker). */
    public static final ArrayList listeners = new ArrayList();
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        for (Object listener : new ArrayList(listeners)) {
            try {
                ((Thread.UncaughtExceptionHandler) listener).uncaughtException(thread, throwable);
            } catch (Throwable ignored) {
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
