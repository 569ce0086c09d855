// Stand-in for kotlinx.coroutines' CoroutineExceptionHandlerKt.handleCoroutineException.
package coroutines;

import kotlin.coroutines.CoroutineContext;

public final class CoroutineErrors {
    public static void handleException(Throwable exception, CoroutineContext context) {
        Thread t = Thread.currentThread();
        // The context is ignored here; kotlinx.coroutines first tries the context's
        // CoroutineExceptionHandler.
        t.getUncaughtExceptionHandler().uncaughtException(t, exception);
    }
}
