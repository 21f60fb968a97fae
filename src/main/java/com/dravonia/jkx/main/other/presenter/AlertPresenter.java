/*
 * Process-wide singleton that caches the user's alerts and sends changes to the server.
 * getAlertInfos fetches the full list into alertInfos. getStockAlertInfo collects one stock's
 * alerts into a StockAlertInfo. setAlertInfo replaces that stock's alerts in the cache and uploads
 * the entire list. With no cache, those two calls store their arguments in fields, set nextDo to 2
 * or 1 and fetch with the presenter itself as viewer; onGetAlertList then replays the pending call
 * once and resets nextDo. The stored arguments are single fields, so only the latest caller's
 * arguments are kept. SettingActivity nulls alertInfos at logout, so the next call fetches again.
 */
package com.dravonia.jkx.main.other.presenter;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.other.viewer.AlertViewer;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockAlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.x0b.GetAlertInfoRequest;
import com.dravonia.jkx.server.x0b.SetAlertRequest;

import java.util.Iterator;
import java.util.List;

public class AlertPresenter extends BasePresenter implements AlertViewer{

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AlertPresenter instance;

    public static AlertPresenter getInstance() {
        if(instance == null) {
            instance = new AlertPresenter();
        }
        return instance;
    }

    /**
     * -1 means no pending call, 1 means setAlertInfo is waiting for the fetch, and 2 means
     * getStockAlertInfo is waiting.
     */
    public int nextDo = -1;
    /**
     * null means not fetched yet or cleared at logout; once set, setAlertInfo edits this list in
     * place.
     */
    public List<AlertInfo> alertInfos;

    public void getAlertInfos(final AlertViewer viewer) {
        GetAlertInfoRequest alertRequest = new GetAlertInfoRequest(new GetAlertInfoRequest.GetAlertInfoRequestListener() {
            @Override
            public void onAlertReceived(GetAlertInfoRequest request) {
                // Cached before the viewer is told, so a call replayed from onGetAlertList finds
                // the cache filled and does not fetch again.
                AlertPresenter.this.alertInfos = request.repAlertInfoList;
                if(viewer != null) {
                    viewer.onGetAlertList(AlertPresenter.this.alertInfos);
                }
            }

            @Override
            public void onRequestError(RequestBase request) {
                if(viewer != null) {
                    viewer.onError(request.errorString);
                }
            }
        });
        sendRequest(alertRequest);
    }

    private StockQuoteItem stockQuoteItem;
    private AlertViewer viewer;

    /**
     * Reads cell 1 (code) and cell 2 (name) of stockItem. Both arguments are kept in fields so
     * onGetAlertList can repeat this call.
     */
    public void getStockAlertInfo(StockQuoteItem stockItem, AlertViewer viewer) {
        this.stockQuoteItem = stockItem;
        this.viewer = viewer;

        // Deferred path: after the fetch, onGetAlertList calls this method again with the stored
        // item and viewer.
        if(alertInfos == null) {
            nextDo = 2;
            getAlertInfos(this);
        } else {
            StockAlertInfo stockAlertInfo = new StockAlertInfo();
            String id = getStockCellItemContent(1);
            // An id starting with a non-digit is converted through getStockCode, so "X1" is looked
            // up while "123" is used as is; the length check lets an empty id through unchanged.
            if(id.length() > 0 && (id.charAt(0) < '0' || id.charAt(0) > '9')) {
                id = JkxApplication.getInstance().getStockCode(id);
            }
            stockAlertInfo.stockId = id;

            stockAlertInfo.stockName = getStockCellItemContent(2);

            // index counts this stock's matched alerts; types "1" to "4" fill priceTop,
            // priceBottom, volumeTop and openTop, and any other type is skipped without counting.
            int index = 0;
            for (int i = 0; i< alertInfos.size(); i++) {
                if(id.equals(alertInfos.get(i).stockId)) {
                    switch (alertInfos.get(i).type) {
                        case "1":
                            index++;
                            stockAlertInfo.priceTop = alertInfos.get(i);
                            break;
                        case "2":
                            index++;
                            stockAlertInfo.priceBottom = alertInfos.get(i);
                            break;
                        case "3":
                            index++;
                            stockAlertInfo.volumeTop = alertInfos.get(i);
                            break;
                        case "4":
                            index++;
                            stockAlertInfo.openTop = alertInfos.get(i);
                            break;
                        default:
                            break;
                    }
                }

                // Checked after every item, so the scan stops as soon as four matches are counted.
                if(index == 4) {
                    viewer.onGetStockAlert(stockAlertInfo);
                    return;
                }
            }

            // With no matching alert the viewer is not called at all.
            if(index > 0) {
                viewer.onGetStockAlert(stockAlertInfo);
            }
        }
    }

    /**
     * Holds the argument of a deferred setAlertInfo until onGetAlertList replays it.
     */
    private StockAlertInfo stockAlertInfo;

    public void setAlertInfo(StockAlertInfo stockAlertInfo, AlertViewer viewer) {
        this.stockAlertInfo = stockAlertInfo;
        this.viewer = viewer;
        if(alertInfos == null) {
            nextDo = 1;
            getAlertInfos(this);
        } else {
            // Every cached alert for this stock is removed and only the non-null slots are added
            // back, so a slot left null drops that alert. Example: only priceTop set leaves one
            // alert for the stock.
            Iterator<AlertInfo> iterator = alertInfos.iterator();
            while (iterator.hasNext()) {
                AlertInfo alertInfo = iterator.next();
                if(alertInfo.stockId.equals(stockAlertInfo.stockId)) {
                    iterator.remove();
                }
            }

            // Stays true only when all four slots are null; the viewer then gets onDelete instead
            // of onUpdate.
            boolean isDelete = true;

            if(stockAlertInfo.priceTop != null) {
                alertInfos.add(stockAlertInfo.priceTop);
                isDelete = false;
            }
            if(stockAlertInfo.priceBottom != null) {
                alertInfos.add(stockAlertInfo.priceBottom);
                isDelete = false;
            }
            if(stockAlertInfo.volumeTop != null) {
                alertInfos.add(stockAlertInfo.volumeTop);
                isDelete = false;
            }
            if(stockAlertInfo.openTop != null) {
                alertInfos.add(stockAlertInfo.openTop);
                isDelete = false;
            }

            // The full cached list is uploaded, not just this stock's alerts; the cache is already
            // changed when the request is sent.
            setAlertInfos(alertInfos, viewer, isDelete);
        }
    }

    /**
     * Both callbacks use viewer without a null check, so callers must pass a non-null viewer.
     */
    public void setAlertInfos(List<AlertInfo> alertInfoList, final AlertViewer viewer, final boolean isDelete) {
        SetAlertRequest setAlertRequest = new SetAlertRequest(new SetAlertRequest.setAlertListener() {
            @Override
            public void onSetAlertHandler(SetAlertRequest request) {
                if(isDelete) {
                    viewer.onDelete();
                } else {
                    viewer.onUpdate();
                }
            }

            @Override
            public void onRequestError(RequestBase request) {
                viewer.onError(request.errorString);
            }
        });
        setAlertRequest.reqAlertInfos = alertInfoList;
        sendRequest(setAlertRequest);
    }

    @Override
    public void onGetAlertList(List<AlertInfo> alertInfos) {
        // Stored again so the replay below sees a filled cache and does not loop back into a
        // fetch.
        this.alertInfos = alertInfos;

        switch (nextDo) {
            case 1:
                setAlertInfo(stockAlertInfo, viewer);
                break;
            case 2:
                getStockAlertInfo(stockQuoteItem, viewer);
                break;
        }

        // Reset after the replay; the replay sees a filled cache, so it does not set nextDo again.
        nextDo = -1;
    }

    /**
     * Left empty: the presenter passes itself only to getAlertInfos, which calls onGetAlertList
     * and onError, never these three.
     */
    @Override
    public void onGetStockAlert(StockAlertInfo stockAlert) {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDelete() {

    }

    /**
     * A failed fetch for a deferred call ends here and is passed on to the stored viewer.
     */
    @Override
    public void onError(String error) {
        viewer.onError(error);
    }

    /**
     * Linear scan of the stored item's cells; returns "" when no cell has the id. stockQuoteItem
     * must already be set by getStockAlertInfo.
     */
    private String getStockCellItemContent(int cellId) {
        for (StockCellItem stockCellItem:
                stockQuoteItem.cellList) {
            if(stockCellItem.cellId == cellId) {
                return stockCellItem.cellContent;
            }
        }
        return "";
    }
}
