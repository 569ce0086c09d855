// Stand-in for the AMap location SDK's service core state.
package app.sensor;

import android.content.Context;
import android.os.Handler;

import app.location.LocationOption;

import java.util.HashMap;

public class ApsCore {
    public boolean enabled;
    public boolean bound;
    public Object callback;
    public long startTime;
    public Object client;
    public Object listener;
    public Handler handler;
    public Context context;
    public Object messenger;
    public Object option;
    public HashMap clientMap;
    public Object lastLocation;
    public long lastTime;
    public long intervalTime;
    public long requestTime;
    public HashMap callbackMap;
    public Object thread;
    public boolean firstRequest;
    public String packageName;
    public Object looper;
    public LocationOption locationOption;
}
