// Stand-in for kotlinx.coroutines' CoroutineExceptionHandlerKt.handleCoroutineException.
package coroutines;

import context.EmptyContext;

public final class CoroutineErrors {
    public static void handleException(Throwable exception, EmptyContext context) {
        Thread t = Thread.currentThread();
        t.getUncaughtExceptionHandler().uncaughtException(t, exception);
    }
}
