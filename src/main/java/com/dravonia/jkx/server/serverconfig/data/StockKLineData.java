/*
 * One k-line bar with time, prices and volume, plus the indicator values worked out from the bars.
 */
package com.dravonia.jkx.server.serverconfig.data;

/**
 * ma5, ma10, ma20 and the boll lines start at -1: not computed yet.
 */
public class StockKLineData {
    public long dateTime;
    public float openPrice;
    public float highPrice;
    public float lowPrice;
    public float closePrice;
    public int volume;
    public int openVol;

    /**
     * Only ma5, ma10 and ma20 start at -1, the not-computed mark. ma6, ma12, ma24 and volMa10
     * start at 0, like every indicator on the lines below, so -1 is no mark for them.
     */
    public float ma5 = -1, ma6, ma10 = -1, ma12, ma20 = -1, ma24, volMa10;
    public float bollUP = -1, bollDN = -1, bollMB = -1;
    public float sar, ema12, ema26, diff, dea, stick;
    public float kdjK, kdjD, kdjJ, rsi7, rsi14, wr, bias6, bias12, bias24;
    public float mtm, mtmma, adtm, adtmma, dtm, dbm;
    public float atr, tr, pdi, mdi, adx, adxr, dmi_dx, dmi_pdm, dmi_mdm, dmi_tr;
    public float cci, tp, psy, psyma, roc, rocma, vr;
}
