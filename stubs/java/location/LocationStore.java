// Stand-in for the AMap location SDK's collected-data store.
package location;

public final class LocationStore {
    public static Object last;

    public static void save(Object items) {
        last = items;
    }
}
