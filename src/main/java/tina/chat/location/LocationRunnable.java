/*
 * Carries a LocationManager and a kind code so that one Runnable type can run either refresh step:
 * kind 0 runs the AMap fetch, and any other value runs the cache refresh.
 */
package tina.chat.location;

public final class LocationRunnable implements Runnable {

    public final int kind;

    public final LocationManager manager;

    public LocationRunnable(LocationManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                LocationManager.invokeAMapFetch(this.manager);
                return;
            default:
                LocationManager.invokeCacheRefresh(this.manager);
                return;
        }
    }
}
