// Stand-in for Google Play services' GoogleApiManager.zaa worker (one API's connection).
package api;

import result.ConnectResult;

public class Worker {
    public ConnectResult lastFailure;

    public void handleFailure(ConnectResult result, Exception exception) {
        lastFailure = result;
    }
}
