package utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Shared executors by kind and slot.
 */
public final class ExecutorCache {
    public static final Map<Integer, Map<Integer, ExecutorService>> pools = new HashMap<>();
}
