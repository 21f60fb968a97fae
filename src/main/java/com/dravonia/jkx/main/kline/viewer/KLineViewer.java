/*
 * Callbacks through which chart data reaches the screen: a full or appended K-line list, quote
 * updates, nested tick data with a previous close value, a tick list and its appended ticks,
 * tick-based detail refreshes, and trading time sections.
 */
package com.dravonia.jkx.main.kline.viewer;

import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;

import java.util.List;

public interface KLineViewer {
    // KLine数据
    void initKLineData(List<StockKLineData> kLineList);
    void refreshKLineEndData(List<StockKLineData> kLineList);
    // 分时数据
    void refreshPositionsData(StockQuoteItem quoteItem);
    void initKLineTickData(List<List<List<StockTickData>>> select, float preCloseValue);
    // 逐笔成交
    void initTickData(List<StockTickData> tickDataList);
    void refreshTickEndData(List<StockTickData> tickList);
    // 买卖五档
    void refreshDetailData(List<StockTickData> tickList);
    // 时间段
    void refreshTimeSection(List<KlineTimeData> timeDataList);
}
