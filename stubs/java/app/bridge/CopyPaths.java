// Stand-in for the Capacitor Filesystem plugin's copy options.
package app.bridge;

import files.FilePath;

public final class CopyPaths {
    public final FilePath from;
    public final FilePath to;

    public CopyPaths(FilePath from, FilePath to) {
        this.from = from;
        this.to = to;
    }
}
