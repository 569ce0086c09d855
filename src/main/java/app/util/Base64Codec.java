package app.util;

import java.io.ByteArrayOutputStream;

public abstract class Base64Codec {
    /**
     * Index in this array is the 6-bit value a character encodes.
     */
    public static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    public static final int[] DECODE_TABLE;

    static {
        // Covers ASCII only; every non-alphabet slot stays -1, including '='.
        int[] iArr = new int[128];
        DECODE_TABLE = iArr;
        for (int i2 = 0; i2 < iArr.length; i2++) {
            DECODE_TABLE[i2] = -1;
        }
        int i3 = 0;
        while (true) {
            char[] cArr = ALPHABET;
            if (i3 >= cArr.length) {
                break;
            }
            DECODE_TABLE[cArr[i3]] = i3;
            i3++;
        }
    }

    /**
     * Returns an empty array for null input instead of throwing.
     */
    public static byte[] decode(byte[] bArr) {
        if (bArr == null) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Keeps only alphabet characters and '=' (61), so line breaks and other bytes are dropped
        // before sizing.
        for (byte b2 : bArr) {
            if (b2 >= 0 && b2 < 128) {
                int[] iArr = DECODE_TABLE;
                if (iArr[b2] != -1 || b2 == 61) {
                    byteArrayOutputStream.write(b2);
                }
            }
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        int length = byteArray.length;
        int i2 = 0;
        // Counts trailing '=' so they are not counted as data bytes.
        for (int i3 = length - 1; i3 >= 0 && byteArray[i3] == 61; i3--) {
            i2++;
        }
        // Every 4 characters give 3 bytes, less the padding: "TWE=" gives 4*3/4 - 1 = 2 bytes.
        byte[] bArr2 = new byte[((length * 3) / 4) - i2];
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        // i6 gathers bits and i5 counts those not yet written. A byte is emitted once 8 or more
        // are pending.
        for (int i7 = 0; i7 < length; i7++) {
            byte b3 = byteArray[i7];
            if (b3 != 61) {
                int i8 = DECODE_TABLE[b3 & Byte.MAX_VALUE];
                if (i8 == -1) {
                    throw new IllegalArgumentException(text.StringConcat.append(b3, "Invalid Base64 character: "));
                }
                i6 = (i6 << 6) | i8;
                i5 += 6;
                if (i5 >= 8) {
                    i5 -= 8;
                    bArr2[i4] = (byte) (i6 >> i5);
                    i4++;
                }
            } else {
                // Decoding stops at the first '=', even if data follows it.
                break;
            }
        }
        return bArr2;
    }

    // flags: bit 1 disables '=' padding, bit 2 disables line breaks every 76 chars
    public static byte[] encode(byte[] bArr, int i2) {
        if (bArr == null) {
            return new byte[0];
        }
        int length = bArr.length;
        // Size estimate: full groups, plus 4 for a partial group, plus newlines and padding. It
        // may overshoot, and the array is trimmed at the end.
        int i3 = (length * 4) / 3;
        int i4 = length % 3;
        if (i4 != 0) {
            i3 += 4;
        }
        if ((i2 & 2) == 0) {
            i3 += i3 / 76;
        }
        if ((i2 & 1) == 0) {
            if (i4 == 1) {
                i3 += 2;
            } else if (i4 == 2) {
                i3++;
            }
        }
        byte[] bArr2 = new byte[i3];
        // Only whole 3-byte groups are handled in the loop; the 1 or 2 leftover bytes are handled
        // below.
        int i5 = length - i4;
        int i6 = 0;
        int i7 = 0;
        for (int i8 = 0; i8 < i5; i8 += 3) {
            int i9 = ((bArr[i8 + 1] & 255) << 8) | ((bArr[i8] & 255) << 16) | (bArr[i8 + 2] & 255);
            char[] cArr = ALPHABET;
            bArr2[i6] = (byte) cArr[(i9 >> 18) & 63];
            bArr2[i6 + 1] = (byte) cArr[(i9 >> 12) & 63];
            bArr2[i6 + 2] = (byte) cArr[(i9 >> 6) & 63];
            bArr2[i6 + 3] = (byte) cArr[i9 & 63];
            i7 += 4;
            // Writes a newline after every 19 groups (76 characters). i6 moves one extra place for
            // it.
            if ((i2 & 2) == 0 && i7 >= 76) {
                bArr2[i6 + 4] = 10;
                i7 = 0;
                i6++;
            }
            i6 += 4;
        }
        if (i4 == 1) {
            int i10 = (bArr[i5] & 255) << 16;
            char[] cArr2 = ALPHABET;
            bArr2[i6] = (byte) cArr2[(i10 >> 18) & 63];
            bArr2[i6 + 1] = (byte) cArr2[(i10 >> 12) & 63];
            if ((i2 & 1) == 0) {
                bArr2[i6 + 2] = 61;
                bArr2[i6 + 3] = 61;
                i6 += 4;
            } else {
                i6 += 2;
            }
        } else if (i4 == 2) {
            int i11 = ((bArr[i5] & 255) << 16) | ((bArr[i5 + 1] & 255) << 8);
            char[] cArr3 = ALPHABET;
            bArr2[i6] = (byte) cArr3[(i11 >> 18) & 63];
            bArr2[i6 + 1] = (byte) cArr3[(i11 >> 12) & 63];
            bArr2[i6 + 2] = (byte) cArr3[(i11 >> 6) & 63];
            if ((i2 & 1) == 0) {
                bArr2[i6 + 3] = 61;
                i6 += 4;
            } else {
                i6 += 3;
            }
        }
        // For 5 bytes with no padding, the estimate is 20/3 + 4 = 10 but only 7 are written, so a
        // copy of that length is returned.
        if (i6 >= i3) {
            return bArr2;
        }
        byte[] bArr3 = new byte[i6];
        System.arraycopy(bArr2, 0, bArr3, 0, i6);
        return bArr3;
    }
}
