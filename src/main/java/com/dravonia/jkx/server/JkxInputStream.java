/*
 * Parses a received byte array through a single cursor, mPos, which every read method advances.
 * Fixed-size reads are little-endian and return 0 when too few bytes remain, while string and byte
 * reads scan to a delimiter and consume it. decompressRest and restData consume everything left.
 * splitLines and readBytesAsStream copy part of the buffer into child streams that keep their own
 * cursors.
 */
package com.dravonia.jkx.server;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * JKX数据获取
 */
public class JkxInputStream {

    private static final String TAG = "JkxInputStream";

    /**
     * Parsed data; the single-argument constructor keeps the caller's array itself.
     */
    private byte[] mBuffer;
    /**
     * Index of the next unread byte; every read method advances it, and rewind resets it to 0.
     */
    private int mPos;

    public JkxInputStream(byte[] data) {
        mBuffer = data;
        mPos = 0;
    }

    /**
     * Copies data[startPos, startPos+size) so the new stream starts at 0 and is independent of the
     * source array.
     */
    public JkxInputStream(byte[] data, int startPos, int size) {
        mBuffer = new byte[size];
        System.arraycopy(data, startPos, mBuffer, 0, size);
        mPos = 0;
    }

    public void rewind() {
        mPos = 0;
    }

    /**
     * Moves the cursor without a bound check; past the end, available() goes negative and the
     * fixed-size reads return 0.
     */
    public void skip(int count) {
        mPos += count;
    }

    public int available() {
        return mBuffer.length - mPos;
    }

    /**
     * A 0 here can mean a real zero byte or an exhausted buffer.
     */
    public byte readByte() {
        if (available() < 1) {
            Log.e(TAG, "readByte overhead.");
            return 0;
        }
        return mBuffer[mPos++];
    }

    /**
     * Little-endian and unsigned: bytes 0x34 0x12 give 0x1234, always in 0..65535.
     */
    public int readShort() {
        if (available() < 2) {
            Log.e(TAG, "readShort overhead.");
            return 0;
        }
        int low = mBuffer[mPos];
        low &= 0xff;
        int high = mBuffer[mPos + 1];
        high &= 0xff;
        mPos += 2;
        return (high << 8) | low;
    }

    /**
     * Little-endian: bytes 01 00 00 80 give 0x80000001, which is negative as a Java int.
     */
    public int readInt() {
        if (available() < 4) {
            Log.e(TAG, "readInt overhead.");
            return 0;
        }
        int h1 = mBuffer[mPos];
        h1 &= 0xff;
        int h2 = mBuffer[mPos + 1];
        h2 &= 0xff;
        int h3 = mBuffer[mPos + 2];
        h3 &= 0xff;
        int h4 = mBuffer[mPos + 3];
        h4 &= 0xff;
        mPos += 4;
        return (h4 << 24) | (h3 << 16) | (h2 << 8) | h1;
    }

    /**
     * Reinterprets the four little-endian bytes as IEEE 754 float bits, so bytes 00 00 80 3F give
     * 1.0f.
     */
    public float readFloat() {
        int i32 = readInt();
        return Float.intBitsToFloat(i32);
    }

    /**
     * Reads up to a 0 terminator and consumes it, decoding with the platform default charset; at
     * the buffer end it returns what is left.
     */
    public String readString() {
        int start = mPos;
        while (mPos < mBuffer.length && mBuffer[mPos] != 0) {
            ++mPos;
        }

        String retString = new String(mBuffer, start, mPos - start);
        if (mPos < mBuffer.length) {
            ++mPos;
        }

        return retString;
    }

    /**
     * Bytes compare as signed, so a delimiter above 127 must be passed as its negative value, for
     * example 0xFF as -1.
     */
    public String readString(int endByte) {
        int start = mPos;
        while (mPos < mBuffer.length && mBuffer[mPos] != endByte) {
            ++mPos;
        }

        String retString = new String(mBuffer, start, mPos - start);
        if (mPos < mBuffer.length) {
            ++mPos;
        }

        return retString;
    }

    /**
     * Stops at either a 0 or a 1 byte and consumes that byte, then decodes the text as GBK; a
     * decoding failure yields "".
     */
    public String readGbkString() {
        int start = mPos;
        while (mPos < mBuffer.length && mBuffer[mPos] != 0 && mBuffer[mPos] != 1) {
            ++mPos;
        }

        String retString;
        try {
            retString = new String(mBuffer, start, mPos - start, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retString = "";
        }
        if (mPos < mBuffer.length) {
            ++mPos;
        }

        return retString;
    }

    /**
     * The same as readGbkString(), but with a single caller-chosen delimiter that is compared as a
     * signed byte.
     */
    public String readGbkString(int endByte) {
        int start = mPos;
        while (mPos < mBuffer.length && mBuffer[mPos] != endByte) {
            ++mPos;
        }

        String retString;
        try {
            retString = new String(mBuffer, start, mPos - start, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retString = "";
        }
        if (mPos < mBuffer.length) {
            ++mPos;
        }

        return retString;
    }

    public byte[] readBytes(int size) {
        // Copies fewer than size bytes when the buffer runs short, and stops at its end.
        int realSize = (mBuffer.length - mPos) >= size ? size : mBuffer.length - mPos;
        byte[] bytes = new byte[realSize];
        for (int i = 0; i < realSize; ++i) {
            bytes[i] = mBuffer[mPos + i];
        }
        mPos += realSize;
        return bytes;
    }

    /**
     * The returned bytes exclude the delimiter, which is consumed; without a delimiter, all
     * remaining bytes are returned.
     */
    public byte[] readBytesWithEndByte(byte endByte) {
        int start = mPos;
        while (mPos < mBuffer.length && mBuffer[mPos] != endByte) {
            ++mPos;
        }

        byte[] bytes = new byte[mPos - start];
        for (int i = 0; i < (mPos - start); ++i) {
            bytes[i] = mBuffer[start + i];
        }
        if (mPos < mBuffer.length) {
            ++mPos;
        }

        return bytes;
    }

    public void skipWithEndByte(byte endByte) {
        while (mPos < mBuffer.length && mBuffer[mPos] != endByte) {
            ++mPos;
        }

        if (mPos < mBuffer.length) {
            ++mPos;
        }
    }

    /**
     * 解压剩余的数据
     */
    public byte[] decompressRest() {
        // Expected layout: a little-endian uncompressed size, then a 4-byte compressed size that
        // is skipped, then zlib data up to the end.
        int orgSize = readInt();
        skip(4); // zipSize
        if (orgSize <= 0) {
            return new byte[0];
        }

        ByteArrayInputStream byteArrayIS = new ByteArrayInputStream(mBuffer, mPos, mBuffer.length - mPos);
        InflaterInputStream decompressIS = new InflaterInputStream(byteArrayIS);
        ByteArrayOutputStream orgStream = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int readSize = 0;
        try {
            while (readSize < orgSize) {
                // Each read is capped at the bytes still owed, so the output never exceeds orgSize
                // even if the stream inflates further.
                int size = decompressIS.read(chunk, 0, Math.min(chunk.length, orgSize - readSize));
                if (size < 0) {
                    break;
                }
                orgStream.write(chunk, 0, size);
                readSize += size;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                decompressIS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The whole remainder counts as consumed, even if inflation failed or stopped early.
        mPos = mBuffer.length;
        return orgStream.toByteArray();
    }

    public byte[] restData() {
        int len = available();
        byte[] data = new byte[len];
        System.arraycopy(mBuffer, mPos, data, 0, len);
        mPos = mBuffer.length;
        return data;
    }

    /**
     * Splits on CRLF or a lone LF. For example, "a\r\nb\n" gives streams "a" and "b". The line
     * endings are not included in the results.
     */
    public List<JkxInputStream> splitLines() {
        List<JkxInputStream> retList = new ArrayList<JkxInputStream>();
        byte[] data = restData();
        int startPos = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\r' && i < data.length - 1 && data[i + 1] == '\n') {
                retList.add(new JkxInputStream(data, startPos, i - startPos));
                i += 1;
                startPos = i + 1;
            } else if (data[i] == '\n') {
                retList.add(new JkxInputStream(data, startPos, i - startPos));
                startPos = i + 1;
            }
        }

        // 返回一整个数据
        if (startPos == 0 && retList.size() == 0 && data.length > 0) {
            retList.add(new JkxInputStream(data, 0, data.length));
        }

        return retList;
    }

    /**
     * Returns null once the buffer is exhausted; otherwise copies up to count bytes into a new
     * stream.
     */
    public JkxInputStream readBytesAsStream(int count) {
        if (mPos >= mBuffer.length) {
            return null;
        }

        int size = Math.min(count, mBuffer.length - mPos);
        JkxInputStream stream = new JkxInputStream(mBuffer, mPos, size);
        mPos += size;
        return stream;
    }
}
