// Stand-in for the AMap location SDK's cipher (XOR with the key's bytes).
package app.sensor;

public final class Codec {
    public static byte[] encrypt(byte[] data, Object key) {
        byte[] k = String.valueOf(key).getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (byte) (data[i] ^ (k.length == 0 ? 0 : k[i % k.length]));
        return out;
    }
}
