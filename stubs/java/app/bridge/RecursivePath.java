// Stand-in for the Capacitor Filesystem plugin's path with its recursive flag.
package app.bridge;

import files.FilePath;

public final class RecursivePath {
    public final FilePath path;
    public final Boolean recursive;

    public RecursivePath(FilePath path, Boolean recursive) {
        this.path = path;
        this.recursive = recursive;
    }
}
