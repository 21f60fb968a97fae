/*
 * Keeps a list of watched stock ids in a shared-preference string and shows live quotes for them.
 * getMarketInfo loads the ids and waits for the "88.tle" title config. It then passes the titles
 * to the viewer, closes all real-time subscriptions and opens one for these ids. Rows the user has
 * quote rights for become stockQuoteList, which is handed to the viewer. After
 * addServerNotification, pushes for type 3 or 2 with content 6 update cells in that list in place
 * and report the row index. delete rewrites the saved string and runs getMarketInfo again.
 */
package com.dravonia.jkx.main.other.presenter;

import android.text.TextUtils;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.other.viewer.OptionalViewer;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.serverconfig.ConfigBase;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.StockTitleConfig;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.x03.CloseAllRealTimeQuoteRequest;
import com.dravonia.jkx.server.x03.OpenRealTimeQuoteRequest;
import com.dravonia.jkx.server.x03.StockQuoteItemParser;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionalPresenter extends BasePresenter implements JKXServer.JKXNotificationListener {


    private OptionalViewer viewer;
    //保存本地模拟自选股
    private List<String> optionalStockIds = new ArrayList<>();
    /**
     * Rows last passed to onStockQuotes, and null until the first quote reply. onDataReceived
     * edits these same objects, so its row index matches the viewer's list.
     */
    private List<StockQuoteItem> stockQuoteList;

    public OptionalPresenter(OptionalViewer viewer) {
        this.viewer = viewer;
    }

    public void getMarketInfo() {
        // Cleared first so that repeated calls, such as those from delete, do not duplicate ids. A
        // saved value of "A,B" gives [A, B], and an empty value leaves the list empty.
        optionalStockIds.clear();
        String value = SPUtil.getString("remenber_optional", "");
        if (!TextUtils.isEmpty(value)) {
            String[] ids = value.split(",");
            optionalStockIds.addAll(Arrays.asList(ids));
        }

        // The listener removes itself after handling "88.tle", so each call handles one fetch.
        // Other config names are ignored and leave it registered.
        serverConfig.addListener(new ServerConfig.ServerConfigListener() {
            @Override
            public void onServerConfigFetched(String configName, ConfigBase configData) {
                if (configName.equalsIgnoreCase("88.tle")) {
                    StockTitleConfig stockTitleConfig = (StockTitleConfig) configData;
                    viewer.onStockTitles(stockTitleConfig.titleItemList);
                    // Every open subscription is closed before the new one is opened, so ids
                    // removed by delete stop receiving quotes.
                    CloseAllRealTimeQuoteRequest closeAllRealTimeQuoteRequest = new CloseAllRealTimeQuoteRequest(null);
                    sendRequest(closeAllRealTimeQuoteRequest);
                    OpenRealTimeQuoteRequest request = new OpenRealTimeQuoteRequest(new OpenRealTimeQuoteRequest.
                            OpenRealTimeQuoteRequestListener() {
                        @Override
                        public void onRealTimeQuoteOpened(OpenRealTimeQuoteRequest request) {
                            List<StockQuoteItem> items = new ArrayList<>();
                            for (int i = 0; i < request.repStockQuoteItemList.size(); i++) {
                                // A row is dropped when the user lacks quote right for it, and
                                // every row is dropped when getUserRight() returns null.
                                // stockCodeId must parse as an int here.
                                if (getUserRight()!=null&&getUserRight().hasQuoteRight(Integer.parseInt(request.repStockQuoteItemList.get(i).stockCodeId))) {
                                    items.add(request.repStockQuoteItemList.get(i));
                                }
                            }
                            // The list is replaced, not merged, because push updates are matched
                            // against this list and reported by its indexes.
                            OptionalPresenter.this.stockQuoteList = items;
                            viewer.onStockQuotes(OptionalPresenter.this.stockQuoteList);

                        }

                        @Override
                        public void onRequestError(RequestBase request) {
                            showToast(request.errorString);
                        }
                    });

                    request.reqStockCodeList = new ArrayList<>();
                    for (String item : optionalStockIds) {
                        // Empty entries, such as those from "A,,B", are skipped.
                        if (item.length() > 0) {
                            if (item.charAt(0) >= '0' && item.charAt(0) <= '9') {
                                // numeric items are used as stock code ids directly
                                request.reqStockCodeList.add(item);
                            } else {
                                // other items are converted with JkxApplication.getInstance().getStockCode
                                request.reqStockCodeList.add(JkxApplication.getInstance().getStockCode(item));
                            }
                        }
                    }
                    sendRequest(request);
                    serverConfig.removeListener(this);
                }

            }
        });
        serverConfig.requestServerConfig("88.tle", 3);

    }

    public void addServerNotification() {
        // Notifications are keyed as type * 0x10000 + content, so these are keys 196614 and
        // 131078. Adding the same listener twice still leaves one entry per key.
        jkxServer.addServerNotification((byte) 3, (byte) 6, this);
        jkxServer.addServerNotification((byte) 2, (byte) 6, this);
    }

    public void removeServerNotification() {
        jkxServer.removeServerNotification((byte) 3, (byte) 6, this);
        jkxServer.removeServerNotification((byte) 2, (byte) 6, this);
    }


    @Override
    public void onDataReceived(JkxInputStream data) {
        List<StockQuoteItem> receiveList = StockQuoteItemParser.parseStockQuoteItem(data);

        if (receiveList == null || receiveList.size() == 0) {
            return;
        }
        // Pushes that arrive before the first quote reply are dropped.
        if (stockQuoteList == null) {
            return;
        }

        for (StockQuoteItem receiveStockQuoteItem : receiveList) {
            for (int i = 0; i < stockQuoteList.size(); i++) {
                // Rows are matched by stockCodeId ignoring case, and the break below means only
                // the first matching row is updated.
                if (receiveStockQuoteItem.stockCodeId.equalsIgnoreCase(stockQuoteList.get(i).stockCodeId)) {
                    StockQuoteItem existingStockQuoteItem = stockQuoteList.get(i);

                    List<StockCellItem> stockCellItemList = new ArrayList<>();
                    for (StockCellItem receiveStockCellItem : receiveStockQuoteItem.cellList) {
                        for (int cellIndex = 0; cellIndex < existingStockQuoteItem.cellList.size(); cellIndex++) {
                            // Each received cell updates every existing cell with the same cellId
                            // and stamps the current time. Received cells with no match are
                            // ignored, and the viewer is still notified, possibly with an empty
                            // list.
                            if (receiveStockCellItem.cellId == existingStockQuoteItem.cellList.get(cellIndex).cellId) {
                                existingStockQuoteItem.cellList.get(cellIndex).cellContent = receiveStockCellItem.cellContent;
                                existingStockQuoteItem.cellList.get(cellIndex).timeMillis = System.currentTimeMillis();
                                // collect the changed cells
                                stockCellItemList.add(existingStockQuoteItem.cellList.get(cellIndex));
                            }
                        }
                    }

                    // notify the viewer of the changed cells
                    viewer.notifyItemCellChanged(i, stockCellItemList);
                    break;
                }
            }
        }
    }

    /**
     * 删除本地自选股
     *
     * @param deleteIds 删除的股票id 集合
     */
    public void delete(List<String> deleteIds) {
        // A deleteIds list of the same size as the stored list counts as delete-all, and its
        // contents are not compared. For a partial delete, the remaining ids are rejoined: stored
        // [A,B,C] with deleteIds [B] becomes "A,C". The trailing comma is trimmed before saving.
        if (optionalStockIds != null && deleteIds.size() != optionalStockIds.size()) {
            //表示部分删除
            StringBuilder data = new StringBuilder();
            //获取最新得自选列表
            for (int i = 0; i < optionalStockIds.size(); i++) {
                boolean deleted = false;
                for (int j = 0; j < deleteIds.size(); j++) {
                    if (optionalStockIds.get(i).equals(deleteIds.get(j))) {
                        //找到相同删除得元素 就继续获取下一个元素
                        deleted = true;
                        break;
                    }
                }
                if (!deleted) {
                    //未删除中只拿去此次剩余的股票id
                    data.append(optionalStockIds.get(i)).append(",");
                }
            }
            SPUtil.setString("remenber_optional", data.length() > 0 ? data.substring(0, data.length() - 1) : "");
            // Reloads the ids from the string just saved and reopens the quote subscription.
            getMarketInfo();
        } else {
            //如果数量一样就表示全部删除
            optionalStockIds.clear();
            SPUtil.setString("remenber_optional", "");
            getMarketInfo();

        }
    }
}
