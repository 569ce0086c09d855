// Stand-in for the AMap location SDK's shared executor.
package app.sensor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApsExecutor {
    public static final ExecutorService shared = Executors.newSingleThreadExecutor();
}
