/*
 * One tick of a stock: its time, last and average price, day and tick volume, open interest and
 * its changes, and a bid/ask byte.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class StockTickData {
    public short ip;
    public long dateTime;
    public float lastPrice;
    public int volumeDay;
    public float volume;
    public int openInt;
    public int openDeltaYestoday;
    public int openDeltaLast;
    public byte bidOrAsk;
    public float avgPrice;
}
