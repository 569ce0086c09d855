// Stand-in for okhttp's TaskRunner (jobs taken one by one, run on its backend).
package jobs;

import java.util.ArrayDeque;
import java.util.logging.Logger;

public class JobDispatcher {
    public static final Logger logger = Logger.getLogger(JobDispatcher.class.getName());
    public final Backend backend = new Backend();
    public final ArrayDeque<Job> jobs = new ArrayDeque<>();

    public Job nextJob() {
        return jobs.poll();
    }

    public static void runJob(JobDispatcher dispatcher, Job job) {
        job.body.run();
    }

    public static class Backend {
        public Object executor;
    }

    public static class Queue {
        public JobDispatcher dispatcher;
    }

    public static class Job {
        public Queue queue;
        public Runnable body;
    }
}
