/*
 * Turns each non-empty line of a config into a LabelItem and collects them in file order, with a
 * fresh list on each call.
 */
package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.LabelItem;

import java.util.ArrayList;
import java.util.List;

public class LabelConfig extends ConfigBase {

    public List<LabelItem> labelItemList;

    @Override
    public boolean parseConfigData(byte[] bytes) {
        JkxInputStream source = new JkxInputStream(bytes);
        List<JkxInputStream> lines = source.splitLines();
        labelItemList = new ArrayList<>();

        for (int i = 0; i < lines.size() ; i++) { // 按行读取

            JkxInputStream labelinfo = lines.get(i);
            if (labelinfo.available() == 0){
                continue;
            }

            LabelItem labelItem = new LabelItem();
            // The fields are title, id, URL and code. The id is read with readGbkString(45) and
            // the other three with readGbkString(44), so the id field ends at a different byte.
            labelItem.itemTitle = labelinfo.readGbkString(44);                                  // ，
            labelItem.itemId = labelinfo.readGbkString(45);                                        // -
            labelItem.itemUrl = labelinfo.readGbkString(44);
            labelItem.itemCode = labelinfo.readGbkString(44);

            labelItemList.add(labelItem);
        }
        return true;
    }
}
