// Stand-in for the AMap location SDK's GPS locator.
package app.sensor;

import android.os.Bundle;

import location.LocationOption;

public class GpsLocator {
    public LocationOption option;
    public long lastLocationTime;
    public boolean locating;

    public void start(LocationOption option) {
        this.option = option;
        locating = true;
    }

    public void stop() {
        locating = false;
    }

    public boolean isLocating() {
        return locating;
    }

    public void onGeoSuccess(Bundle data) {
    }
}
