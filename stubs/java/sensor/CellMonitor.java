// Stand-in for the AMap location SDK's cell monitor.
package sensor;

import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import java.util.List;

public class CellMonitor {
    public boolean listening;
    public boolean scanning;
    public PendingWork pendingWork;
    public long lastUpdateTime;
    public SignalStrength signalStrength;
    public CellLocation cellLocation;
    public List cellInfo;

    public CellLocation getCellLocation() {
        return cellLocation;
    }

    public void updateCellLocation(CellLocation location) {
        cellLocation = location;
    }

    public List getCellInfo() {
        return cellInfo;
    }

    public void updateCellInfo(List info) {
        cellInfo = info;
    }

    public void handleOutOfService() {
        listening = false;
    }

    public void restart(boolean force, boolean scan) {
        listening = true;
        scanning = scan;
    }
}
