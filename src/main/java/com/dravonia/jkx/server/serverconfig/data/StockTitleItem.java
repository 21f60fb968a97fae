/*
 * Holds one column title: its name, numeric id and width.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class StockTitleItem {
    public String titleName;
    public int titleId;
    public int titleWidth;
}
