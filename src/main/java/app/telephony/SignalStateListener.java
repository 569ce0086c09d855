/*
 * A phone state listener that routes telephony callbacks to a target whose type depends on kind.
 * With kind 1, changes to cell info, cell location and signal strength update a CellMonitor, but
 * only while it is listening or scanning; other kinds pass these to the default listener. Service
 * state changes go to a Sim, as a state name, when kind is 0, and to a CellMonitor for any other
 * kind. Cell updates share the monitor's lastUpdateTime, so a refresh from one callback also holds
 * back the other.
 */
package app.telephony;

import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.pbakondy.Sim;

import java.util.List;

import sensor.CellMonitor;
import sensor.PendingWork;

public final class SignalStateListener extends PhoneStateListener {
   public final int kind;
   public final Object target;

   @Override
   public void onCellInfoChanged(List data) {
      switch (kind) {
         case 1:
            try {
               if (((CellMonitor) target).listening || ((CellMonitor) target).scanning) {
                  // Pending work is notified on every change, even when the throttle below skips
                  // the refresh.
                  PendingWork work = ((CellMonitor) target).pendingWork;
                  if (work != null) {
                     work.notifyUpdate();
                  }

                  // Updates are throttled to one every 500 ms.
                  long elapsed = SystemClock.elapsedRealtime();
                  CellMonitor monitor = (CellMonitor) target;
                  // With lastUpdateTime 1000 and now 1400, the gap of 400 is under 500, so nothing
                  // is refreshed; at 1500 the refresh runs.
                  if (elapsed - monitor.lastUpdateTime >= 500L) {
                     // A fresh location is fetched so that it is stored together with the new cell
                     // info list.
                     CellLocation cellLoc = monitor.getCellLocation();
                     ((CellMonitor) target).updateCellLocation(cellLoc);
                     ((CellMonitor) target).updateCellInfo(data);
                     ((CellMonitor) target).lastUpdateTime = SystemClock.elapsedRealtime();
                  }
               }
            } catch (Throwable error) {
               // Failures are only logged, so a bad update does not escape into the telephony
               // callback.
               error.printStackTrace();
            }
            return;
         default:
            super.onCellInfoChanged(data);
            return;
      }
   }

   @Override
   public void onCellLocationChanged(CellLocation location) {
      switch (kind) {
         case 1: {
            if (((CellMonitor) target).listening || ((CellMonitor) target).scanning) {
               long elapsed = SystemClock.elapsedRealtime();
               CellMonitor monitor = (CellMonitor) target;
               // Unlike onCellInfoChanged, this path does not notify pending work, and it fetches
               // the current cell info to go with the new location.
               if (elapsed - monitor.lastUpdateTime >= 500L) {
                  try {
                     monitor.updateCellLocation(location);
                     List cellInfo = ((CellMonitor) target).getCellInfo();
                     ((CellMonitor) target).updateCellInfo(cellInfo);
                     ((CellMonitor) target).lastUpdateTime = SystemClock.elapsedRealtime();
                  } catch (Throwable error) {
                     error.printStackTrace();
                  }
               }
            }
            return;
         }
         default:
            super.onCellLocationChanged(location);
            return;
      }
   }

   @Override
   public final void onServiceStateChanged(ServiceState serviceState) {
      switch (kind) {
         case 0: {
            super.onServiceStateChanged(serviceState);
            int state = serviceState.getState();
            Sim sim = (Sim) target;
            // The values 0 to 3 follow ServiceState's STATE_IN_SERVICE, STATE_OUT_OF_SERVICE,
            // STATE_EMERGENCY_ONLY and STATE_POWER_OFF constants.
            switch (state) {
               case 0:
                  sim.serviceState = "STATE_IN_SERVICE";
                  break;
               case 1:
                  sim.serviceState = "STATE_OUT_OF_SERVICE";
                  break;
               case 2:
                  sim.serviceState = "STATE_EMERGENCY_ONLY";
                  break;
               case 3:
                  sim.serviceState = "STATE_POWER_OFF";
                  break;
               default:
                  sim.serviceState = "Unknown";
            }
            return;
         }
         default:
            try {
               if (((CellMonitor) target).listening || ((CellMonitor) target).scanning) {
                  int state = serviceState.getState();
                  // Back in service (0) restarts monitoring, and out of service (1) is handled
                  // separately. Any other state is ignored, and all failures are swallowed.
                  if (state != 0) {
                     if (state == 1) {
                        ((CellMonitor) target).handleOutOfService();
                     }
                  } else {
                     ((CellMonitor) target).restart(false, false);
                  }
               }
            } catch (Throwable ignored) {
            }
            return;
      }
   }

   @Override
   public void onSignalStrengthsChanged(SignalStrength signalStrength) {
      switch (kind) {
         case 1: {
            if (signalStrength != null) {
               CellMonitor monitor = (CellMonitor) target;
               // The latest strength is stored even when the monitor is idle; only the
               // pending-work notice requires it to be listening or scanning.
               monitor.signalStrength = signalStrength;
               if (monitor.listening || ((CellMonitor) target).scanning) {
                  try {
                     PendingWork work = ((CellMonitor) target).pendingWork;
                     if (work != null) {
                        work.notifyUpdate();
                     }
                  } catch (Throwable ignored) {
                  }
               }
            }
            return;
         }
         default:
            super.onSignalStrengthsChanged(signalStrength);
            return;
      }
   }

   public SignalStateListener(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }
}
