// Stand-in for Glide's HardwareConfigState.
package bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HardwareState {
    private static final HardwareState instance = new HardwareState();
    public final AtomicBoolean hardwareAllowed = new AtomicBoolean();

    public static HardwareState getInstance() {
        return instance;
    }
}
