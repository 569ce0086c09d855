/*
 * Abstract walk state for a directory root; it adds nothing to WalkState beyond its constructor.
 */
package app.filewalk;

import java.io.File;

public abstract class DirectoryState extends WalkState {
    public DirectoryState(File rootDir) {
        super(rootDir);
    }
}
