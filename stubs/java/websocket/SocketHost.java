// Stand-in for Java-WebSocket's AbstractWebSocket (connection-lost checker).
package websocket;

import java.util.ArrayList;
import java.util.Collection;

public class SocketHost {
    private final Object syncConnectionLost = new Object();
    public long connectionLostTimeout;
    public final Collection<SocketConnection> connections = new ArrayList<>();

    public Collection<SocketConnection> getConnections() {
        return connections;
    }

    public static Object access$000(SocketHost host) {
        return host.syncConnectionLost;
    }

    public static long access$100(SocketHost host) {
        return host.connectionLostTimeout;
    }

    /**
     * Empty here; the library closes connections with stale pongs, else pings.
     */
    public static void _access$200(SocketHost host, SocketConnection connection, long minimumPongTime) {
    }
}
