package tasks;

import tina.chat.MainActivity;
import tina.chat.toolscall.CalendarTool;

/**
 * Runs the task numbered {@code index} with its argument: 19 shows the calendar permission dialog.
 */
public final class IndexedRunnable implements Runnable {
    public final int index;
    public final Object arg;

    public IndexedRunnable(int index, Object arg) {
        this.index = index;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (index == 19) {
            CalendarTool.showPermissionDialog((MainActivity) arg);
        }
    }
}
