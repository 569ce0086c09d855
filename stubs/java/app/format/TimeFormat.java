// Stand-in for the picture picker's DateUtils.getCreateFileName.
package app.format;

public final class TimeFormat {
    public static String createFileName(String prefix) {
        return prefix + System.currentTimeMillis();
    }
}
