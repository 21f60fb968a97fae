/*
 * Callbacks reporting alert results: an error text, one stock's alert data, the alert list, and
 * completed delete or update.
 */
package com.dravonia.jkx.main.other.viewer;

import com.dravonia.jkx.server.serverconfig.data.AlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockAlertInfo;

import java.util.List;

public interface AlertViewer {
    void onError(String error);

    void onGetStockAlert(StockAlertInfo data);

    void onGetAlertList(List<AlertInfo> alertInfos);

    void onDelete();

    void onUpdate();
}
