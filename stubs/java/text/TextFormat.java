// Stand-in for the Capacitor FileViewer plugin's zero-padded error number.
package text;

public final class TextFormat {
    public static String formatCode(String code) {
        StringBuilder sb = new StringBuilder(code);
        while (sb.length() < 4) sb.insert(0, '0');
        return sb.toString();
    }
}
