/*
 * Parses a line-based config into MenuHeadItem entries, one per non-empty line, and replaces any
 * earlier list on each call.
 */
package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.MenuHeadItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BBXXConfig extends ConfigBase {

    public List<MenuHeadItem> menuHeadItemList;
    @Override
    public boolean parseConfigData(byte[] bytes) {
        JkxInputStream source = new JkxInputStream(bytes);
        List<JkxInputStream> lines = source.splitLines();
        menuHeadItemList = new ArrayList<>();

        try {
            new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < lines.size(); i++) { // 按行读取

            JkxInputStream xxinfo = lines.get(i);
            if (xxinfo.available() == 0){
                continue;
            }

            MenuHeadItem headItem = new MenuHeadItem();
            // Each line holds four fields, each read with readGbkString(30), in this order: right
            // code, item code, name and description. The right code must be a decimal integer, or
            // Integer.parseInt throws NumberFormatException out of parseConfigData.
            String temp = xxinfo.readGbkString(30);
            headItem.rightCode = Integer.parseInt(temp);                                        // 范围
            headItem.itemCode = xxinfo.readGbkString(30);
            headItem.itemName = xxinfo.readGbkString(30);
            headItem.itemDescription = xxinfo.readGbkString(30);

            menuHeadItemList.add(headItem);
        }

        return true;
    }
}
