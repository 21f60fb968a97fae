/*
 * Holds one alert setting for a stock as five strings; StockAlertInfo keeps one of these for each
 * of its four alert kinds.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class AlertInfo {
    public String stockId;
    public String stockName;
    public String type;
    public String value;
    public String state;

    public AlertInfo() {
    }

    public AlertInfo(String stockId, String stockName, String type, String value, String state) {
        this.stockId = stockId;
        this.stockName = stockName;
        this.type = type;
        this.value = value;
        this.state = state;
    }
}
