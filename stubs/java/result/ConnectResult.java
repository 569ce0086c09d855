// Stand-in for Google Play services' ConnectionResult.
package result;

public final class ConnectResult {
    public final int statusCode;

    public ConnectResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
