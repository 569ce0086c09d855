package tracker;

/**
 * A toast log entry marking which step ran (3: show).
 */
public final class TrackerTask implements Runnable {
    public final int step;

    public TrackerTask(int step) {
        this.step = step;
    }

    @Override
    public void run() {
    }

    @Override
    public String toString() {
        return "TrackerTask(" + step + ")";
    }
}
