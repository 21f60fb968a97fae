package com.dravonia.jkx.main.other.viewer;

import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;

import java.util.List;

public interface OptionalViewer {

    //获取到标题列表后
    void onStockTitles(List<StockTitleItem> mStockTitleItems);

    //获取到实时数据后
    void onStockQuotes(List<StockQuoteItem> mStockQuoteList);

    /**
     * pos is the row index in the list last passed to onStockQuotes. Only the changed cells are
     * passed.
     */
    void notifyItemCellChanged(int pos, List<StockCellItem> changedCellList);
}
