// Stand-in for Java-WebSocket's WebSocketImpl as the lost-connection checker sees it.
package websocket;

public class SocketConnection {
}
