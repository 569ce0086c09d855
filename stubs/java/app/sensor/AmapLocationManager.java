// Stand-in for the AMap location SDK's AmapLocationManager (the client side the main handler drives).
package app.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import location.AmapLocation;
import location.LocationListener;
import location.LocationOption;

import java.util.ArrayList;

public class AmapLocationManager {
    public static boolean mockAppInstalled;
    public ArrayList listeners = new ArrayList();
    public GpsLocator gpsLocator = new GpsLocator();
    public GpsLocator coarseLocator = new GpsLocator();
    public NetworkLocator networkLocator = new NetworkLocator();
    public LocationOption option = new LocationOption();
    public Context context;
    public Handler actionHandler;
    public boolean destroyed;
    public boolean started;
    public AmapLocation lastLocation;

    public void onLbsLocationSuccess(Bundle data) {
    }

    public void sendServiceMessage(int what, Bundle data) {
    }

    public void destroy() {
        destroyed = true;
    }

    public void startLocation() {
        started = true;
    }

    public void stopLocation() {
        started = false;
    }

    public void sendActionDelayed(int what, long delay, Object obj) {
        if (actionHandler != null) actionHandler.sendMessageDelayed(actionHandler.obtainMessage(what, obj), delay);
    }

    public void removeAction(int what) {
        if (actionHandler != null) actionHandler.removeMessages(what);
    }

    public void deliverLocation(AmapLocation location) {
        dispatchLocation(this, location);
    }

    public Intent createServiceIntent() {
        return new Intent();
    }

    public void sendServiceIntent(Intent intent, boolean start) {
    }

    public void onLocationResult(AmapLocation location, LocationEntity entity) {
        deliverLocation(location);
    }

    public static void onGpsLocationSuccess(AmapLocationManager m, Message message) {
        dispatchLocation(m, (AmapLocation) message.obj);
    }

    public static void onNetworkLocationSuccess(AmapLocationManager m, Message message) {
        dispatchLocation(m, (AmapLocation) message.obj);
    }

    public static void saveLastLocation(AmapLocationManager m, Message message) {
        m.lastLocation = (AmapLocation) message.obj;
    }

    public static void startLbsLocation(AmapLocationManager m) {
        m.started = true;
    }

    public static void applyOption(AmapLocationManager m) {
    }

    public static void enableBackground(AmapLocationManager m, Message message) {
    }

    public static void dispatchLocation(AmapLocationManager m, AmapLocation location) {
        if (location == null) return;
        m.lastLocation = location;
        for (Object l : m.listeners) ((LocationListener) l).onLocationChanged(location);
    }
}
