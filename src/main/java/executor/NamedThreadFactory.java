package executor;

import app.task.TaskRunnable;

import java.util.concurrent.ThreadFactory;

/**
 * Common creators definitions for various thread factories
 */
public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Chooses how newThread names and wraps the runnable: 0 and 1 have fixed roles, and any other
     * value falls to the default branch.
     */
    public final int threadType;

    public NamedThreadFactory(int type) {
        this.threadType = type;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (threadType) {
            case 0: {
                return new Thread(runnable, "EventTaskManagerThread");
            }
            case 1: {
                // Type 1 does not run the given runnable directly; it is handed to a TaskRunnable
                // with code 13.
                return new Thread(new TaskRunnable(13, runnable), "glide-active-resources");
            }
            default: {
                return new Thread(runnable, "RemoteRequestThread");
            }
        }
    }
}
