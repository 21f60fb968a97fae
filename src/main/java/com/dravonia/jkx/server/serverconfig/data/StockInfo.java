/*
 * Holds a stock's numeric id, its code string and its display name.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class StockInfo {
    public int stockId;
    public String stockCode;
    public String stockDisplayName;
}
