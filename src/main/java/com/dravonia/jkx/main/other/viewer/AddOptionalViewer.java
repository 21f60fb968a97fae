/*
 * Callback through which a presenter hands the viewer the StockInfo items it found.
 */
package com.dravonia.jkx.main.other.viewer;

import com.dravonia.jkx.server.serverconfig.data.StockInfo;

import java.util.List;

public interface AddOptionalViewer {

    void onFindStockInfos(List<StockInfo> items);
}
