// Stand-in for the image compressor (Luban): settings, its Builder (the context and the images to compress), and delivery of each job's start, success or error to the listener.
package top.zibin.luban;

import android.os.Handler;
import android.os.Message;

public final class Luban implements Handler.Callback {
    static final int START = 0;
    static final int SUCCESS = 1;
    static final int ERROR = 2;

    /** Target directory; null means the cache directory. */
    public String targetDir;
    /** Images at or under this many KB are returned as they are. */
    public int leastCompressSize;
    public OnNewCompressListener compressListener;
    /** Delivers the job messages (on the main thread). */
    public Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        if (compressListener == null) return false;
        Object[] payload = (Object[]) msg.obj;
        switch (msg.what) {
            case START:
                compressListener.onStart();
                break;
            case SUCCESS:
                compressListener.onSuccess((String) payload[0], (java.io.File) payload[1]);
                break;
            case ERROR:
                compressListener.onError((String) payload[0], (Throwable) payload[1]);
                break;
            default:
                return false;
        }
        return true;
    }

    /** Luban.Builder: the context and the list of images to compress. */
    public static final class Builder {
        public final int kind;
        public final boolean flag;
        /** The context (a Context). */
        public Object context;
        /** The input stream providers (an ArrayList of InputStreamProvider). */
        public Object streamProviders;

        public Builder(int kind, boolean flag) {
            this.kind = kind;
            this.flag = flag;
        }
    }
}
