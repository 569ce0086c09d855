/*
 * Each call builds a new cached pool; threads start on demand, and idle ones expire.
 */
package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes the utils' background executor.
 */
public final class ExecutorFactory {
    public static ExecutorService create() {
        return Executors.newCachedThreadPool();
    }
}
