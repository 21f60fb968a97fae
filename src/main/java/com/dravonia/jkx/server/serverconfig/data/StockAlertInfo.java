/*
 * Groups a stock's four alert settings, each an AlertInfo that stays null until assigned.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class StockAlertInfo {
    public String stockId;
    public String stockName;
    public AlertInfo priceTop;
    public AlertInfo priceBottom;
    public AlertInfo volumeTop;
    public AlertInfo openTop;
}
