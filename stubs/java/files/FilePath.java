// Stand-in for the Capacitor Filesystem plugin's path (directory and path).
package files;

public final class FilePath {
    public final Object directory;
    public final String path;

    public FilePath(Object directory, String path) {
        this.directory = directory;
        this.path = path;
    }
}
