// Stand-in for kotlin's string concatenation helper.
package common;

public final class Concat {
    public static String join(String a, String b) {
        return a + b;
    }
}
