/*
 * Base class for walk states; it holds the root File, and each subclass defines nextFile.
 */
package app.filewalk;

import java.io.File;

public abstract class WalkState {
    public final File root;

    public WalkState(File rootDir) {
        root = rootDir;
    }

    public abstract File nextFile();
}
