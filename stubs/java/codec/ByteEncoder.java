// Stand-in for the device-id library's hex encoder.
package codec;

public final class ByteEncoder {
    public static final String TAG = "ByteEncoder";

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
