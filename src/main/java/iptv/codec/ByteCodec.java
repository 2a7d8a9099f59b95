package iptv.codec;

import java.util.zip.CRC32;

/**
 * Light anti-tamper transform of the save bytes: each byte is XORed with a key byte and its own
 * position, and a CRC32 of the plain bytes follows. decode(encode(b)) gives b back for any bytes;
 * decode throws on damaged or edited data, so the game treats such a save as none.
 */
public class ByteCodec {

    private static final byte[] KEY = { 0x4d, 0x6a, 0x78, 0x79, 0x21, 0x35, 0x55, 0x54 };

    public static byte[] encode(byte[] data) {
        // The output is the data length plus 4 checksum bytes. Empty input gives only the 4
        // checksum bytes.
        byte[] out = new byte[data.length + 4];
        System.arraycopy(transform(data, data.length), 0, out, 0, data.length);
        // The checksum covers the plain bytes, not the coded ones.
        int crc = checksum(data);
        for (int i = 0; i < 4; i++) {
            // The checksum is written big-endian. Example: crc 0x12345678 gives 12 34 56 78.
            out[data.length + i] = (byte) (crc >>> (24 - 8 * i));
        }
        return out;
    }

    public static byte[] decode(byte[] data) {
        if (data.length < 4) {
            throw new IllegalArgumentException("too short");
        }
        int length = data.length - 4;
        // XOR is its own inverse
        byte[] plain = transform(data, length);
        int crc = 0;
        for (int i = 0; i < 4; i++) {
            // This reads the checksum back in the same big-endian order that encode wrote it.
            crc = (crc << 8) | (data[length + i] & 0xff);
        }
        if (crc != checksum(plain)) {
            throw new IllegalArgumentException("checksum mismatch");
        }
        return plain;
    }

    private static byte[] transform(byte[] data, int length) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            // Only the low 8 bits of i survive the cast, so the position term repeats every 256
            // bytes.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ i);
        }
        return out;
    }

    private static int checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
