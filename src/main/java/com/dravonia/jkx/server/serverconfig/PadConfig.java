/*
 * Turns each non-empty line of a config into a PadItem and collects them in file order, with a
 * fresh list on each call.
 */
package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.PadItem;

import java.util.ArrayList;
import java.util.List;

public class PadConfig extends ConfigBase {

    public List<PadItem> padItemList;

    @Override
    public boolean parseConfigData(byte[] bytes) {
        JkxInputStream source = new JkxInputStream(bytes);
        List<JkxInputStream> lines = source.splitLines();
        padItemList = new ArrayList<>();

        for (int i = 0; i < lines.size() ; i++) { // 按行读取

            JkxInputStream padInfo = lines.get(i);
            if (padInfo.available() == 0){
                continue;
            }

            PadItem padItem = new PadItem();

            // There are five fields, in order: type, name, id, URL and page code. Only the id uses
            // readGbkString(45); the rest use readGbkString(44).
            padItem.padType = padInfo.readGbkString(44);                                  // ，
            padItem.padName = padInfo.readGbkString(44);
            padItem.padId = padInfo.readGbkString(45);
            padItem.padUrl = padInfo.readGbkString(44);
            padItem.pageCode = padInfo.readGbkString(44);

            padItemList.add(padItem);
        }
        return true;
    }
}
