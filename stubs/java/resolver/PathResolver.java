// Stand-in for the Capacitor Filesystem plugin's directory parser.
package resolver;

public final class PathResolver {
    public static Object parse(String directory) {
        return directory;
    }
}
