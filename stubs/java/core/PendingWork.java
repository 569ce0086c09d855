// Stand-in for the AMap location SDK's pending upload (its owner and collector).
package core;

public class PendingWork {
    public Object owner;
    public Collector collector;

    public static class Collector {
        public boolean running;
        public Object items;

        public void finish(boolean save) {
            running = false;
        }
    }
}
