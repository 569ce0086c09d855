// Stand-in for kotlin.coroutines' EmptyCoroutineContext.
package context;

public final class EmptyContext {
    public static final EmptyContext INSTANCE = new EmptyContext();
}
