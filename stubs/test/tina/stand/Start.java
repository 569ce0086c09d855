// Stand-in for launching the app on a device: starts MainActivity under Robolectric against the stand-in server and prints the app's log.
package tina.stand;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start command (not a test): mvn -B test -Dtest=tina.stand.Start -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        CalendarProvider.install();
        Host host = Host.start();
        // The delayed start-up work (update check, reports) falls due here.
        host.pass(Duration.ofSeconds(10));
        System.out.println("started: " + host.webView().getUrl() + " title=" + host.webView().getTitle());
        synchronized (StandIn.received) {
            for (okhttp3.mockwebserver.RecordedRequest r : StandIn.received) System.out.println("stand-in server: " + r.getMethod() + " " + r.getPath());
        }
        host.close();
    }
}
