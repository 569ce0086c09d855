// Stand-in for kotlin's string-concat helper.
package text;

public final class StringConcat {
    public static String append(int value, String prefix) {
        return prefix + value;
    }
}
