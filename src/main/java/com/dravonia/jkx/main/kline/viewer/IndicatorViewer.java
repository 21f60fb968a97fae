/*
 * Contract for a chart indicator sub-view. It takes the K-line list with the shared cell, max/min
 * and time-mark layout, reloads its chosen indicator, and converts a touch Y into a value string.
 */
package com.dravonia.jkx.main.kline.viewer;

import com.dravonia.jkx.main.kline.bean.KlineCellInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.bean.KlineTimeCellInfo;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;

import java.util.List;

public interface IndicatorViewer {
    // 接收数据
    void initData(List<StockKLineData> kLineDataList, KlineCellInfo klineCellInfo, KlineMaxMinInfo klineMaxMinInfo, KlineTimeCellInfo klineTimeCellInfo);
    // 指标切换
    void onIndicatorChange();
    // 获取Y轴对应值
    String getYValue(float touchY);
}
