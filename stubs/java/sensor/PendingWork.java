// Stand-in for the AMap location SDK's pending cell scan.
package sensor;

public class PendingWork {
    public int updates;

    public void notifyUpdate() {
        updates++;
    }
}
