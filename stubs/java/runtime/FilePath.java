// Stand-in for the Capacitor Filesystem plugin's permission target.
package runtime;

public final class FilePath {
}
