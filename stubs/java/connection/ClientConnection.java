// Stand-in for Google Play services' client connection (refresh, its client).
package connection;

import client.ConnectionHandler;

public class ClientConnection {
    public ConnectionHandler client;

    public void refresh() {
    }
}
