// Stand-in for kotlinx.coroutines' CoroutineDispatcher.
package coroutines;

import app.dispatch.LimitedWorkDispatcher;

public interface TaskDispatcher {
    boolean isDispatchNeeded(LimitedWorkDispatcher context);

    void dispatch(LimitedWorkDispatcher context, Runnable block);
}
