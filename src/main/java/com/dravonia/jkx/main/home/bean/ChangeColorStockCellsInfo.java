/*
 * Holds a list position, its stock cells, and the wall-clock milliseconds at which the constructor
 * stamped the record.
 */
package com.dravonia.jkx.main.home.bean;

import com.dravonia.jkx.server.serverconfig.data.StockCellItem;

import java.util.List;

public class ChangeColorStockCellsInfo {
    public int position;
    public long timeMillis;
    public List<StockCellItem> cells;

    public ChangeColorStockCellsInfo(int position, List<StockCellItem> cells){
        this.position = position;
        this.timeMillis = System.currentTimeMillis();
        this.cells = cells;
    }
}
