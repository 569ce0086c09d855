// Stand-in for Java-WebSocket's WebSocketClient internals as its write thread reaches them.
package org.java_websocket.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class b {
    public OutputStream ostream;
    public Engine engine = new Engine();
    public Object writeThread;

    public static final class Engine {
        public final BlockingQueue b_3 = new LinkedBlockingQueue();
    }

    public static OutputStream access$400(b client) {
        return client.ostream;
    }

    public static OutputStream access$300(b client) {
        return client.ostream;
    }

    public static Engine access$200(b client) {
        return client.engine;
    }

    public static void _access$000(b client, IOException e) {
        client.onWebsocketError(client, e);
    }

    public static Object access$102(b client, Object thread) {
        client.writeThread = thread;
        return thread;
    }

    public void onWebsocketError(b socket, Exception e) {
    }
}
