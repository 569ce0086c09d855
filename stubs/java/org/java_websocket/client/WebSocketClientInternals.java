// Stand-in for Java-WebSocket's WebSocketClient internals as its write thread reaches them.
package org.java_websocket.client;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WebSocketClientInternals {
    public OutputStream ostream;
    public Engine engine = new Engine();
    public Object writeThread;

    public static final class Engine {
        public final BlockingQueue outQueue = new LinkedBlockingQueue();
    }

    public static OutputStream access$400(WebSocketClientInternals client) {
        return client.ostream;
    }

    public static OutputStream access$300(WebSocketClientInternals client) {
        return client.ostream;
    }

    public static Engine access$200(WebSocketClientInternals client) {
        return client.engine;
    }

    public static void _access$000(WebSocketClientInternals client, IOException e) {
        client.onWebsocketError(client, e);
    }

    public static Object access$102(WebSocketClientInternals client, Object thread) {
        client.writeThread = thread;
        return thread;
    }

    public void onWebsocketError(WebSocketClientInternals socket, Exception e) {
    }
}
