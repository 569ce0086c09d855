// Stand-in for the image compressor (Luban): settings, and delivery of each job's start, success or error to the listener.
package r3;

import android.os.Handler;
import android.os.Message;

public final class f_2 implements Handler.Callback {
    static final int START = 0;
    static final int SUCCESS = 1;
    static final int ERROR = 2;

    /** Target directory; null means the cache directory. */
    public String a;
    /** Images at or under this many KB are returned as they are. */
    public int b;
    public g c;
    /** Delivers the job messages (on the main thread). */
    public Handler d;

    @Override
    public boolean handleMessage(Message msg) {
        if (c == null) return false;
        Object[] payload = (Object[]) msg.obj;
        switch (msg.what) {
            case START:
                c.onStart();
                break;
            case SUCCESS:
                c.onSuccess((String) payload[0], (java.io.File) payload[1]);
                break;
            case ERROR:
                c.onError((String) payload[0], (Throwable) payload[1]);
                break;
            default:
                return false;
        }
        return true;
    }
}
