/*
 * Parses a title config, one entry per line holding a comma-separated name, numeric id and width,
 * into titleItemList.
 */
package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;

import java.util.ArrayList;
import java.util.List;

public class StockTitleConfig extends ConfigBase {
    public List<StockTitleItem> titleItemList;

    @Override
    public boolean parseConfigData(byte[] contentBytes) {
        // 按行解析
        JkxInputStream ins = new JkxInputStream(contentBytes);
        // Blank lines are skipped. For "Price,3,1" the name is Price, the id is 3 and the width is
        // 1, which is raised to 2 because any width of 1 or less becomes 2. A non-numeric id or
        // width throws NumberFormatException out of this method; otherwise the result is always
        // true.
        List<JkxInputStream> lineStreamList = ins.splitLines();
        titleItemList = new ArrayList<StockTitleItem>();
        for (JkxInputStream lineStream : lineStreamList) {
            if (lineStream.available() == 0) continue;
            StockTitleItem titleItem = new StockTitleItem();
            titleItem.titleName = lineStream.readGbkString(0x2C);
            titleItem.titleId = Integer.valueOf(lineStream.readGbkString(0x2C));
            titleItem.titleWidth = Integer.valueOf(lineStream
                    .readGbkString(0x2C));
            if (titleItem.titleWidth <= 1) titleItem.titleWidth = 2;

            titleItemList.add(titleItem);
        }
        return true;
    }

}
