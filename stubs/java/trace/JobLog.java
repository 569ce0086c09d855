// Stand-in for okhttp's TaskLogger.
package trace;

import jobs.JobDispatcher;

public final class JobLog {
    public static void log(JobDispatcher.Job job, JobDispatcher.Queue queue, String message) {
        JobDispatcher.logger.fine(queue + " " + message + ": " + job);
    }

    /**
     * Truncates to whole ms, unlike okhttp's µs/ms/s.
     */
    public static String formatDuration(long nanos) {
        return (nanos / 1000000L) + " ms";
    }
}
