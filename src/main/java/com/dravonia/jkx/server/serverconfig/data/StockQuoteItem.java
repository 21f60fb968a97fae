/*
 * Serializable quote row: a type byte, a stock code id and its cells. The list is created with the
 * object, so getCellList gives a list, not null, unless the field is reassigned.
 */
package com.dravonia.jkx.server.serverconfig.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StockQuoteItem implements Serializable {
    public byte quoteType;
    public String stockCodeId;
    public List<StockCellItem> cellList = new ArrayList<StockCellItem>();

    public List<StockCellItem> getCellList() {
        return cellList;
    }
}
