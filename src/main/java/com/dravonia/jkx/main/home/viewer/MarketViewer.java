package com.dravonia.jkx.main.home.viewer;

import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;

import java.util.List;

/**
 * View callbacks for stock title lists, quote lists and the text of a text market.
 */
public interface MarketViewer {

    void onStockTitles(List<StockTitleItem> stockTitleItems);

    void onStockQuotes(List<StockQuoteItem> stockQuoteItems);

    void onTextMarket(String text);
}
