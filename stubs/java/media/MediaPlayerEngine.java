// Stand-in for the picture picker's MediaPlayerEngine.
package media;

import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayerEngine {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
