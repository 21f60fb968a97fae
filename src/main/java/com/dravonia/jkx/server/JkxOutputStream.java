/*
 * Collects request bytes in memory. writeString encodes as UTF-8 and writeGbkString as GBK, and a
 * null string or array writes nothing.
 */
package com.dravonia.jkx.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Request body writer. Strings are written without a terminator; callers write their own 0 bytes.
 */
public class JkxOutputStream {

    private ByteArrayOutputStream mStream = new ByteArrayOutputStream();

    public void writeByte(byte b) {
        mStream.write(b);
    }

    public void writeBytes(byte[] bytes) {
        if (bytes != null) {
            mStream.write(bytes, 0, bytes.length);
        }
    }

    public void writeString(String s) {
        if (s != null) {
            writeBytes(s.getBytes(Charset.forName("UTF-8")));
        }
    }

    public void writeGbkString(String s) {
        if (s != null) {
            writeBytes(s.getBytes(Charset.forName("GBK")));
        }
    }

    /**
     * Returns a copy of everything written so far. The buffer is not reset, so later writes add to
     * the same bytes.
     */
    public byte[] toArrayBytes() {
        return mStream.toByteArray();
    }
}
