/*
 * Callbacks for a magnifier overlay: it is handed bars, scale and size to show, refreshed with
 * drawn lines and a touch point, hidden, and asked whether it is visible.
 */
package com.dravonia.jkx.main.kline.viewer;

import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;

import java.util.List;

public interface OnMagnifyingListener {
    void onRefreshView(List<DrawLineInfo> drawLineInfoList, DrawLineInfo drawLineInfo, float touchX, float touchY);
    void onNeedMagnifying(List<StockKLineData> stockKLineList, KlineMaxMinInfo klineMaxMinInfo, float width, float height);
    void onHide();
    boolean isShowing();
}
