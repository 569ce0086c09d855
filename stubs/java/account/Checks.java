// Stand-in for Google Play services' Preconditions.
package account;

public final class Checks {
    public static <T> T notNull(T value) {
        if (value == null) throw new NullPointerException("null reference");
        return value;
    }
}
