/*
 * Drives market pages: for a page code it fetches a config and either shows its text or, for page
 * configs, fetches column titles and then opens a real-time quote request for the page's stock
 * codes. Each stage runs through a ServerConfig listener that checks pageCodes or requests before
 * acting and removes itself once its config name arrives. cancelDataRequest, called when the tab
 * changes, therefore stops the chain at whatever stage it has reached. Quote results are filtered
 * by the user's quote rights before they reach the viewer.
 */
package com.dravonia.jkx.main.home.presenter;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.home.viewer.MarketViewer;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.serverconfig.ConfigBase;
import com.dravonia.jkx.server.serverconfig.PageConfig;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.StockTitleConfig;
import com.dravonia.jkx.server.serverconfig.TextConfig;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.x03.OpenRealTimeQuoteRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that tracks per-market config and quote requests. pageCodes maps a page code to
 * its request key, or null while the page config is pending. requests maps that key to the live
 * quote request, or null while the title config is pending.
 */
public class MarketPresenter extends BasePresenter
{
    private static MarketPresenter instance;

    private HashMap<String, String> pageCodes = new HashMap<>();

    private HashMap<String, RequestBase> requests = new HashMap<>();

    public static MarketPresenter getInstance()
    {
        if(instance == null){
            instance = new MarketPresenter();
        }
        return instance;
    }

    private MarketPresenter()
    {

    }

    // 切换tab清空请求和tag
    public void cancelDataRequest(String pageCode){
        // An unknown page code does nothing. Otherwise the live quote request, if any, is
        // cancelled and both entries are dropped, so listeners still waiting for configs find
        // their keys gone and discard what arrives.
        if(pageCodes.containsKey(pageCode)) {
            String requestKey = pageCodes.get(pageCode);
            if (requests.containsKey(requestKey)) {
                RequestBase request = requests.get(requestKey);
                if (request != null) {  // 有page请求
                    request.cancel();
                }
                // Removed even when the value is null (titles still pending), so the title
                // listener sees the key missing.
                requests.remove(requestKey);
            }
            pageCodes.remove(pageCode);
        }
    }

    public void getMarketInfo(final String pageCode, final MarketViewer marketViewer){

        // A null value marks the page as pending; calling again for the same code resets it to
        // pending.
        pageCodes.put(pageCode, null);
        serverConfig.addListener(new ServerConfig.ServerConfigListener() {
            @Override
            public void onServerConfigFetched(String configName, ConfigBase config)
            {
                // A market cancelled before its config arrived drops the config, and this listener
                // goes with it.
                if(configName.equalsIgnoreCase(pageCode) && !pageCodes.containsKey(pageCode))
                    serverConfig.removeListener(this);
                if(configName.equalsIgnoreCase(pageCode) && pageCodes.containsKey(pageCode))
                {
                    // ".pag" codes are page configs that lead to a title fetch and a quote
                    // fetch. Any other code is a text config shown directly.
                    if(pageCode.contains(".pag"))
                    {
                        PageConfig pageConfig = (PageConfig)config;
                        // For example, titleCode "A1" becomes "A1.tle", and the request key is the
                        // page config's configName followed by "A1.tle"; the same key is built in
                        // getTitlesAndQuotes.
                        String titleCode = pageConfig.titleCode + ".tle";
                        pageCodes.put(pageCode, pageConfig.configName + titleCode);
                        getTitlesAndQuotes(pageConfig, titleCode, marketViewer);
                    }
                    else
                    {
                        TextConfig textConfig = (TextConfig)config;
                        // A text config is shown only if the user holds its textRight; otherwise
                        // the viewer gets a fixed no-data message.
                        if(getUserRight().hasQuoteRight(textConfig.textRight)) {
                            if (marketViewer != null)
                                marketViewer.onTextMarket(textConfig.text);
                        }else {
                            if (marketViewer != null)
                                marketViewer.onTextMarket("无数据");
                        }
                    }
                    serverConfig.removeListener(this);
                }
            }
        });
        // Uses the same ".pag" test as the listener, so the kind requested matches the kind the
        // listener casts to.
        if(pageCode.contains(".pag")){
            serverConfig.requestServerConfig(pageCode, 3);
        }
        else{
            serverConfig.requestServerConfig(pageCode, 2);
        }
    }

    private void getTitlesAndQuotes(final PageConfig pageConfig, final String titleCode, final MarketViewer marketViewer)
    {

        serverConfig.addListener(new ServerConfig.ServerConfigListener() {
            @Override
            public void onServerConfigFetched(String configName, ConfigBase config) {
                // The key is placed below before the fetch. If cancelDataRequest removed it, the
                // title config is ignored and this listener removed.
                if(configName.equalsIgnoreCase(titleCode) && !requests.containsKey(pageConfig.configName + titleCode))
                    serverConfig.removeListener(this);
                // Titles are passed to the viewer before the quote request is built, so column
                // headers can appear before any quotes.
                if(configName.equalsIgnoreCase(titleCode) && requests.containsKey(pageConfig.configName + titleCode)) {
                    StockTitleConfig titleConfig = (StockTitleConfig) config;
                    if(marketViewer !=  null)
                        marketViewer.onStockTitles(titleConfig.titleItemList);

                    OpenRealTimeQuoteRequest request = new OpenRealTimeQuoteRequest(new OpenRealTimeQuoteRequest.OpenRealTimeQuoteRequestListener() {

                        @Override
                        public void onRealTimeQuoteOpened(OpenRealTimeQuoteRequest request)
                        {
                            // Responses from a request that was cancelled or replaced under its
                            // key are dropped; containsValue scans every stored request.
                            if (!requests.containsValue(request))
                                return;
                            List<StockQuoteItem> validItems = new ArrayList<>();
                            for (int i = 0; i < request.repStockQuoteItemList.size(); i++)
                            {
                                // Without a user-rights object no quote passes, and the viewer
                                // receives an empty list.
                                if(getUserRight() != null) {
                                    // stockCodeId must parse as an int; a non-numeric id throws
                                    // NumberFormatException.
                                    if (getUserRight().hasQuoteRight(Integer.parseInt(request.repStockQuoteItemList.get(i).stockCodeId))) {
                                        validItems.add(request.repStockQuoteItemList.get(i));
                                    }
                                }
                            }
                            if (marketViewer != null)
                                marketViewer.onStockQuotes(validItems);
                        }
                        @Override
                        public void onRequestError(RequestBase request) {
                            // Errors are shown only as a toast; the viewer is not told.
                            showToast(request.errorString);
                        }
                    });

                    request.reqStockCodeList = new ArrayList<>();
                    for (String code : pageConfig.stockCodeList)
                    {
                        // Empty codes are skipped. A code starting with a digit, such as "600000",
                        // is sent as-is; any other code is first mapped through
                        // JkxApplication.getStockCode.
                        if(code.length() > 0) {
                            if (code.charAt(0) >= '0' && code.charAt(0) <= '9') {
                                request.reqStockCodeList.add(code);
                            } else {
                                request.reqStockCodeList.add(JkxApplication.getInstance().getStockCode(code));
                            }
                        }
                    }

                    // The real request replaces the null placeholder before it is sent, so the
                    // containsValue check in the response callback succeeds.
                    requests.put(pageConfig.configName + titleCode, request);
                    sendRequest(request);
                    serverConfig.removeListener(this);
                }
            }
        });
        // The null placeholder marks titles as pending; it is set before the title request so the
        // listener accepts the config.
        requests.put(pageConfig.configName + titleCode, null);
        serverConfig.requestServerConfig(titleCode, 3);
    }

}
