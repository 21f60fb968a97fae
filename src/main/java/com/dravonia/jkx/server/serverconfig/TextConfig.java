/*
 * Parses a text config made of 100-byte records into one string, with one line per record.
 */
package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;

public class TextConfig extends ConfigBase {
    public String text;
    public int textRight;

    @Override
    public boolean parseConfigData(byte[] contentBytes) {
        JkxInputStream ins = new JkxInputStream(contentBytes);
        JkxInputStream lineStream = null;
        StringBuffer sBuf = new StringBuffer();
        boolean isFirstTime = true;
        // Only the first record begins with a short, which is kept in textRight; each record's GBK
        // string is then appended with a trailing newline. The result is always true.
        while ((lineStream = ins.readBytesAsStream(100)) != null) {
            if (isFirstTime) {
                textRight = lineStream.readShort();
                isFirstTime = false;
            }
            sBuf.append(lineStream.readGbkString()).append("\n");
        }
        text = sBuf.toString();
        return true;
    }

}
