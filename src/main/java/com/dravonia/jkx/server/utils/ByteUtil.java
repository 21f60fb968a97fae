package com.dravonia.jkx.server.utils;

import java.nio.charset.Charset;

/**
 * Packed fields are plain ASCII (stubs/README.md): unpacking keeps the bytes as they are.
 */
public class ByteUtil {

    /**
     * Little-endian, as JkxInputStream.readInt.
     */
    public static int byte2Int(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static String unpack(byte[] packed) {
        return new String(unpackBytes(packed), Charset.forName("US-ASCII"));
    }

    public static byte[] unpackBytes(byte[] packed) {
        return packed == null ? new byte[0] : packed.clone();
    }
}
