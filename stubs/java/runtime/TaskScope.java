// Stand-in for kotlinx.coroutines' CoroutineScope.
package runtime;

public interface TaskScope {
}
