// Stand-in for Google Play services' connection callback state.
package connect;

public final class ConnectionRequest {
    public Object manager;
    public Object apiKey;
    public Object client;
    public Object accountAccessor;
    public Object scopes;
    public boolean connected;
}
