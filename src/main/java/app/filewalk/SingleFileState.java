/*
 * Walk state over one file: nextFile returns the root on the first call, then null on every later
 * call, guarded by the visited flag.
 */
package app.filewalk;

import java.io.File;

public final class SingleFileState extends WalkState {
    public boolean visited;

    @Override
    public final File nextFile() {
        if (this.visited) {
            return null;
        }
        this.visited = true;
        return root;
    }

    public SingleFileState(File file) {
        super(file);
    }
}
