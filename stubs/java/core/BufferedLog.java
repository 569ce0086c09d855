// Stand-in for the AMap location SDK's buffered log file.
package core;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BufferedLog {
    public boolean closed;
    public boolean dirty;
    public final List<LogEntry> entries = new ArrayList<>();
    public Object key;
    public Object file;
    public Handler handler;
    public Runnable flushTask;
}
