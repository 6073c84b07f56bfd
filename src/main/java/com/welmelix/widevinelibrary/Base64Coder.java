/*
 * Converts between raw bytes and standard Base64 text held as bytes ('A'–'Z', 'a'–'z', '0'–'9',
 * '+', '/', and '=' padding), using two lookup tables filled once by the static block. encode
 * turns each 3-byte group into four table characters and pads a trailing one or two bytes with
 * '='. decode strips trailing padding, sizes its output from what remains, and reverses the
 * groups. isBase64 and isBase64Char check characters only, not group structure.
 */
package com.welmelix.widevinelibrary;

class Base64Coder {

    // --- constants ---

    private static final int ALPHABET_SIZE = 64;
    private static final int BYTE_MASK = 0xFF;
    private static final int BYTE_BITS = 8;
    private static final int SEXTET_BITS = 6;
    private static final int QUARTET_BITS = 4;
    private static final int BITS_16 = 16;
    private static final int BITS_24 = 24;
    private static final int HIGH_BIT_MASK = -128;

    private static final byte PAD_BYTE = (byte) '=';
    /**
     * Maps an ASCII code to its 6-bit value, or -1 when the code is outside the alphabet; its 255
     * slots cover every non-negative byte.
     */
    private static final byte[] DECODE_TABLE = new byte[BYTE_MASK];
    private static final byte[] ENCODE_TABLE = new byte[ALPHABET_SIZE];

    static {
        int i;
        int j;
        // Every slot starts at -1, and the loops below overwrite only the alphabet characters.
        for (i = 0; i < DECODE_TABLE.length; i++) DECODE_TABLE[i] = -1;
        for (i = 'Z'; i >= 'A'; i--) DECODE_TABLE[i] = (byte) (i - 'A');
        for (i = 'z'; i >= 'a'; i--) DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        for (i = '9'; i >= '0'; i--) DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (i = 0; i <= 25; i++) ENCODE_TABLE[i] = (byte) ('A' + i);
        for (i = 26, j = 0; i <= 51; i++, j++) ENCODE_TABLE[i] = (byte) ('a' + j);
        for (i = 52, j = 0; i <= 61; i++, j++) ENCODE_TABLE[i] = (byte) ('0' + j);
        ENCODE_TABLE[62] = (byte) '+';
        ENCODE_TABLE[63] = (byte) '/';
    }

    // --- constructor ---

    public Base64Coder() {}

    // --- methods ---

    public static boolean isBase64Char(byte c) {
        // '=' is accepted at any position; the c >= 0 test keeps negative (non-ASCII) bytes from
        // indexing the table.
        return c == PAD_BYTE || (c >= 0 && DECODE_TABLE[c] != -1);
    }

    public static byte[] encode(byte[] input) {
        // Each 24-bit group becomes four chars, and a leftover 8 or 16 bits still takes a full
        // padded group; e.g. 4 input bytes give 32 bits, one group plus remainder 8, so 8 output
        // bytes.
        int bitCount = input.length * BYTE_BITS;
        int remainder = bitCount % BITS_24;
        int groupCount = bitCount / BITS_24;

        byte[] out = remainder != 0
                ? new byte[(groupCount + 1) * 4]
                : new byte[groupCount * 4];

        int i;
        for (i = 0; i < groupCount; i++) {
            int base = i * 3;
            byte b1 = input[base];
            byte b2 = input[base + 1];
            byte b3 = input[base + 2];

            byte b2Low = (byte) (b2 & 0x0F);
            byte b1Low = (byte) (b1 & 0x03);
            int outIdx = i * 4;

            // Java's >> on a byte sign-extends, so the XOR clears the copied sign bits of negative
            // bytes; e.g. 0xFF >> 2 is 0xFF, and XOR 0xC0 leaves 0x3F = 63, as an unsigned shift
            // would.
            byte val1 = (byte) (b1 >> 2);
            byte t1 = (byte) (b1 >> 2);
            if ((b1 & HIGH_BIT_MASK) != 0) t1 ^= 0xC0;
            val1 = t1;

            byte val2 = (byte) (b2 >> 4);
            byte t2 = (byte) (b2 >> 4);
            if ((b2 & HIGH_BIT_MASK) != 0) t2 ^= 0xF0;
            val2 = t2;

            byte val3 = (byte) (b3 >> 6);
            byte t3 = (byte) (b3 >> 6);
            if ((b3 & HIGH_BIT_MASK) != 0) t3 ^= 0xFC;
            val3 = t3;

            // Sextets are the top 6 bits of b1, the low 2 of b1 with the top 4 of b2, the low 4 of
            // b2 with the top 2 of b3, and the low 6 of b3; "Man" (0x4D 0x61 0x6E) gives 19, 22,
            // 5, 46, i.e. "TWFu".
            out[outIdx]     = ENCODE_TABLE[val1];
            out[outIdx + 1] = ENCODE_TABLE[val2 | (b1Low << 4)];
            out[outIdx + 2] = ENCODE_TABLE[val3 | (b2Low << 2)];
            out[outIdx + 3] = ENCODE_TABLE[b3 & 0x3F];
        }

        int base = i * 3;
        int outIdx = i * 4;

        // One leftover byte gives two chars plus "=="; two leftover bytes give three chars plus
        // one '='.
        if (remainder == BYTE_BITS) {
            byte b1 = input[base];
            byte b1Low = (byte) (b1 & 0x03);

            byte val1 = (byte) (b1 >> 2);
            byte t1 = (byte) (b1 >> 2);
            if ((b1 & HIGH_BIT_MASK) != 0) t1 ^= 0xC0;
            val1 = t1;

            out[outIdx]     = ENCODE_TABLE[val1];
            out[outIdx + 1] = ENCODE_TABLE[b1Low << 4];
            out[outIdx + 2] = PAD_BYTE;
            out[outIdx + 3] = PAD_BYTE;
        } else if (remainder == BITS_16) {
            byte b1 = input[base];
            byte b2 = input[base + 1];

            byte b2Low = (byte) (b2 & 0x0F);
            byte b1Low = (byte) (b1 & 0x03);

            byte val1 = (byte) (b1 >> 2);
            byte t1 = (byte) (b1 >> 2);
            if ((b1 & HIGH_BIT_MASK) != 0) t1 ^= 0xC0;
            val1 = t1;

            byte val2 = (byte) (b2 >> 4);
            byte t2 = (byte) (b2 >> 4);
            if ((b2 & HIGH_BIT_MASK) != 0) t2 ^= 0xF0;
            val2 = t2;

            out[outIdx]     = ENCODE_TABLE[val1];
            out[outIdx + 1] = ENCODE_TABLE[val2 | (b1Low << 4)];
            out[outIdx + 2] = ENCODE_TABLE[b2Low << 2];
            out[outIdx + 3] = PAD_BYTE;
        }

        return out;
    }

    public static boolean isBase64(byte[] data) {
        int len = data.length;
        if (len == 0) return true;

        for (int i = 0; i < len; i++) {
            if (!isBase64Char(data[i])) return false;
        }
        return true;
    }

    public static byte[] decode(byte[] data) {
        byte[] out;
        int len = data.length;
        if (len == 0) return new byte[0];

        // Holds the number of four-character groups (length / 4); characters past the last full
        // group are not decoded.
        int padCount = data.length / 4;
        len = data.length;

        while (data[len - 1] == PAD_BYTE) {
            if (--len == 0) return new byte[0];
        }

        // Each group of four yields three bytes and each '=' yields none, so the size is the
        // unpadded length minus one per group; "TWE=" gives 3 - 1 = 2 bytes, "TQ==" gives 2 - 1 =
        // 1.
        out = new byte[len - padCount];

        for (int i = 0, outIdx = 0; i < padCount; i++, outIdx += 3) {
            int base = i * 4;
            byte pad3 = data[base + 2];
            byte pad4 = data[base + 3];

            byte b1 = DECODE_TABLE[data[base]];
            byte b2 = DECODE_TABLE[data[base + 1]];

            // No '=' gives three bytes, '=' in third place gives one, and '=' only in fourth place
            // gives two.
            if (pad3 != PAD_BYTE && pad4 != PAD_BYTE) {
                byte b3 = DECODE_TABLE[pad3];
                byte b4 = DECODE_TABLE[pad4];
                out[outIdx]     = (byte) ((b1 << 2) | (b2 >> 4));
                out[outIdx + 1] = (byte) ((b2 & 0x0F) << 4 | ((b3 >> 2) & 0x0F));
                out[outIdx + 2] = (byte) (b4 | (b3 << 6));
            } else if (pad3 == PAD_BYTE) {
                out[outIdx] = (byte) ((b1 << 2) | (b2 >> 4));
            } else if (pad4 == PAD_BYTE) {
                byte b3 = DECODE_TABLE[pad3];
                out[outIdx]     = (byte) ((b1 << 2) | (b2 >> 4));
                out[outIdx + 1] = (byte) ((b2 & 0x0F) << 4 | ((b3 >> 2) & 0x0F));
            }
        }

        return out;
    }
}
