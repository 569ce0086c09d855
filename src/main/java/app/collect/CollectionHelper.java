package app.collect;

import app.network.PostRequestTask;
import executor.NamedThreadFactory;
import listener.RequestCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs POST requests on the SDK's request threads.
 */
public final class CollectionHelper {
    private static final ExecutorService pool = Executors.newCachedThreadPool(new NamedThreadFactory(2));

    /** attempts counts this one: 1 is a single attempt, each retry passes on one fewer. */
    public void executeInBackground(String url, String body, int attempts, RequestCallback callback) {
        pool.execute(new PostRequestTask(this, url, body, callback, attempts - 1));
    }
}
