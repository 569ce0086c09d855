/*
 * Encodes and decodes standard Base64 (A–Z, a–z, 0–9, '+', '/', with '=' padding) using ALPHABET
 * and the reverse DECODE_TABLE, which is built once when the class loads. decode first filters out
 * bytes that are neither in the alphabet nor '='. It then counts the trailing '=' to size the
 * result and unpacks 6-bit values into bytes. encode packs each 3 bytes into four characters, with
 * flags that control padding and 76-character line breaks, and trims its over-sized buffer at the
 * end.
 */
package app.util;

import java.io.ByteArrayOutputStream;

public abstract class Base64Codec {
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for a character not in ALPHABET; for example
     * 'A' maps to 0 and '/' maps to 63.
     */
    public static final int[] DECODE_TABLE;

    static {
        int[] table = new int[128];
        DECODE_TABLE = table;
        // Every entry starts at -1, so only the 64 alphabet characters end up with a valid index.
        for (int i = 0; i < table.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        int i = 0;
        while (true) {
            if (i >= ALPHABET.length) {
                break;
            }
            DECODE_TABLE[ALPHABET[i]] = i;
            i++;
        }
    }

    /**
     * Decoding "TWE=": the length is 4 with one '=', so out gets 4*3/4-1 = 2 bytes. T=19 and W=22
     * make 12 bits and emit 1238>>4 = 77 ('M'). E=4 makes 10 bits and emits 79236>>2, whose low
     * byte is 97 ('a').
     */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Drops every byte that is neither in the alphabet nor '=' (61), so the newlines that
        // encode writes are gone before sizing.
        for (byte b : data) {
            if (b >= 0 && b < 128) {
                if (DECODE_TABLE[b] != -1 || b == 61) {
                    byteArrayOutputStream.write(b);
                }
            }
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        int length = byteArray.length;
        int padding = 0;
        // Counts only the final run of '='; each one shrinks the output by one byte, because each
        // pad stands for a missing byte.
        for (int i = length - 1; i >= 0 && byteArray[i] == 61; i--) {
            padding++;
        }
        byte[] out = new byte[((length * 3) / 4) - padding];
        int outIndex = 0;
        int bitCount = 0;
        int bits = 0;
        // bits gathers bits and bitCount counts those not yet written. A byte is emitted once 8 or
        // more are pending.
        for (int i = 0; i < length; i++) {
            byte c = byteArray[i];
            if (c != 61) {
                // Masking with 127 keeps the index inside the 128-entry table.
                int value = DECODE_TABLE[c & Byte.MAX_VALUE];
                if (value == -1) {
                    throw new IllegalArgumentException(text.StringConcat.append(c, "Invalid Base64 character: "));
                }
                // Bits pushed past the top of the int are lost, which is harmless, because only
                // the 8 bits just above bitCount are read.
                bits = (bits << 6) | value;
                bitCount += 6;
                if (bitCount >= 8) {
                    bitCount -= 8;
                    // The byte cast keeps the low 8 bits of the shifted value, which are the
                    // oldest unwritten bits.
                    out[outIndex] = (byte) (bits >> bitCount);
                    outIndex++;
                }
            } else {
                // Stops at the first '=', so any characters after it are ignored.
                break;
            }
        }
        return out;
    }

    // flags: bit 1 disables '=' padding, bit 2 disables line breaks every 76 chars
    public static byte[] encode(byte[] data, int flags) {
        if (data == null) {
            return new byte[0];
        }
        int length = data.length;
        // size is an upper bound that is trimmed later. For 5 bytes: 20/3 = 6, plus 4 for the
        // partial group gives 10, plus 0 newlines, plus 1 for padding gives 11, while only 8 bytes
        // are written.
        int size = (length * 4) / 3;
        int remainder = length % 3;
        if (remainder != 0) {
            size += 4;
        }
        if ((flags & 2) == 0) {
            size += size / 76;
        }
        if ((flags & 1) == 0) {
            if (remainder == 1) {
                size += 2;
            } else if (remainder == 2) {
                size++;
            }
        }
        byte[] out = new byte[size];
        int wholeLength = length - remainder;
        int outIndex = 0;
        int lineLength = 0;
        for (int i = 0; i < wholeLength; i += 3) {
            // Packs three bytes big-endian into 24 bits; & 255 clears the sign extension of
            // negative bytes. The four writes below take 6-bit slices from the top down.
            int group = ((data[i + 1] & 255) << 8) | ((data[i] & 255) << 16) | (data[i + 2] & 255);
            out[outIndex] = (byte) ALPHABET[(group >> 18) & 63];
            out[outIndex + 1] = (byte) ALPHABET[(group >> 12) & 63];
            out[outIndex + 2] = (byte) ALPHABET[(group >> 6) & 63];
            out[outIndex + 3] = (byte) ALPHABET[group & 63];
            lineLength += 4;
            // Writes a newline after every 19 groups (76 characters). outIndex moves one extra place
            // for it.
            if ((flags & 2) == 0 && lineLength >= 76) {
                out[outIndex + 4] = 10;
                lineLength = 0;
                outIndex++;
            }
            outIndex += 4;
        }
        if (remainder == 1) {
            // A lone byte fills the top 8 of 24 bits, so two characters carry its 8 bits plus 4
            // zero bits; with padding on, two '=' complete the quartet.
            int group = (data[wholeLength] & 255) << 16;
            out[outIndex] = (byte) ALPHABET[(group >> 18) & 63];
            out[outIndex + 1] = (byte) ALPHABET[(group >> 12) & 63];
            if ((flags & 1) == 0) {
                out[outIndex + 2] = 61;
                out[outIndex + 3] = 61;
                outIndex += 4;
            } else {
                outIndex += 2;
            }
        } else if (remainder == 2) {
            // Two bytes give 16 bits, which become three characters (18 bits, the last 2 zero)
            // plus one '=' when padding is on.
            int group = ((data[wholeLength] & 255) << 16) | ((data[wholeLength + 1] & 255) << 8);
            out[outIndex] = (byte) ALPHABET[(group >> 18) & 63];
            out[outIndex + 1] = (byte) ALPHABET[(group >> 12) & 63];
            out[outIndex + 2] = (byte) ALPHABET[(group >> 6) & 63];
            if ((flags & 1) == 0) {
                out[outIndex + 3] = 61;
                outIndex += 4;
            } else {
                outIndex += 3;
            }
        }
        // The buffer is returned as is only when the estimate was exact; for example, 3 bytes with
        // flags 3 give size 4 and 4 bytes written.
        if (outIndex >= size) {
            return out;
        }
        byte[] trimmed = new byte[outIndex];
        System.arraycopy(out, 0, trimmed, 0, outIndex);
        return trimmed;
    }
}
