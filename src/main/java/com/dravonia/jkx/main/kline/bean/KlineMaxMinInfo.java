/*
 * Computes technical indicators in place on a list of K-line bars, then records the value range of
 * the bars in public fields. initValue reads three indicator selections from SPUtil and seeds bar
 * 0. It then walks the bars from index 1, calling one init helper per indicator; the helpers share
 * running window sums kept in fields, so each must run once per bar, in ascending order. Order
 * inside an iteration matters: initMA runs first because BIAS and BOLL read the averages it
 * writes. initMaxMinPrice finally scans the list, or its tail, for ranges of prices, volume and
 * the selected indicators.
 */
package com.dravonia.jkx.main.kline.bean;

import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * After initValue returns, the public max/min fields hold ranges over the returned bars; fields
 * for unselected indicators keep only the first scanned bar's value.
 */
public class KlineMaxMinInfo {
    /**
     * Set by initValue; every helper reads bars from it by index and writes results back into the
     * same bar objects.
     */
    private List<StockKLineData> kLineDataList;

    /**
     * Value 1 enables SAR in initSAR and 2 enables BOLL in initBoll and in the range scan.
     */
    private int trendIndicator;//趋势指标
    /**
     * Value 1 enables VR in the loop and in the range scan.
     */
    private int tradingIndicator;//交易指标
    /**
     * Selects one oscillator: 0 MACD, 1 KDJ, 2 RSI, 3 WR, 4 BIAS, 5 MTM, 6 ADTM, 7 ATR, 8 DMI, 9
     * CCI, 10 PSY, 11 ROC.
     */
    private int swingIndicator;//摆动指标

    // 均线累加值
    private float sum5;
    /**
     * Each sumN is a running N-bar close sum: initValue seeds it with bar 0's close, and initMA
     * adds each new close and drops the close N bars back once the window is full.
     */
    private float sum6;
    private float sum10;
    /**
     * Running 10-bar volume sum behind volMa10.
     */
    private float sumVol10;
    private float sum12;
    private float sum20;
    private float sum24;

    //sar指标
    private int state = 1;
    /**
     * SAR acceleration factor, kept between 0.02 and 0.2 in steps of 0.02; state 1 tracks a rising
     * trend and 2 a falling one.
     */
    private float mul = 0.02f;

    /**
     * Sum of squared gaps between close and ma20 over the last 20 bars; initBoll derives the band
     * width from it.
     */
    private float avg2Sum = 0f;
    /**
     * Running sum of the last 6 mtm values, for mtmma.
     */
    private float mtmSum = 0f;

    /**
     * VR volume sums for up, down and flat bars; initVr clears them at i = 1 rather than
     * initValue.
     */
    private float uvs = 0f;
    private float dvs = 0f;
    private float pvs = 0f;
    /**
     * 23-bar sums of dtm and dbm used by initAdtm.
     */
    private float stm = 0f;
    private float sbm = 0f;
    /**
     * adtmSum holds the last 6 adtm values; trSum holds the last 26 tr values.
     */
    private float adtmSum = 0f;
    private float trSum = 0f;
    /**
     * 14-bar sums of +DM, -DM, TR and DX for initDmi.
     */
    private float dmiPdmSum = 0f;
    private float dmiMdmSum = 0f;
    private float dmiTrSum = 0f;
    private float dmiDxSum = 0f;
    /**
     * tpSum holds the last 14 typical prices; upDays counts rising closes among the last 12
     * changes.
     */
    private float tpSum = 0f;
    private float upDays = 0f;
    /**
     * psySum holds the last 6 psy values; rocSum holds up to 20 roc values.
     */
    private float psySum = 0f;
    private float rocSum = 0f;

    /**
     * Price range over highs, lows and the ma5/ma10/ma20 values that are not -1.
     */
    public float maxPrice;
    public float minPrice;
    /**
     * BOLL range starts from bar 0's high and low and widens with the bands and the price range.
     */
    public float maxBollPrice;
    public float minBollPrice;
    /**
     * Volume and openVol ranges are scanned on every call, whatever the settings.
     */
    public int maxVolume;
    public int minVolume;
    public int maxOpen;
    public int minOpen;
    /**
     * Range fields for the oscillators; only the set chosen by swingIndicator is scanned past the
     * first bar.
     */
    public float maxMACD;
    public float minMACD;
    public float minKDJ;
    public float maxKDJ;
    public float minVR;
    public float maxVR;
    public float minRSI;
    public float maxRSI;
    public float minWR;
    public float maxWR;
    public float minBIAS;
    public float maxBIAS;
    public float minMTM;
    public float maxMTM;
    public float minADTM;
    public float maxADTM;
    public float minATR;
    public float maxATR;
    public float minDMI;
    public float maxDMI;
    public float minCCI;
    public float maxCCI;
    public float minPSY;
    public float maxPSY;
    public float minROC;
    public float maxROC;

    /**
     * Fills indicator fields on every bar of list in place, then sets the range fields and returns
     * either list itself or, with cutFrontData, a subList view starting at index 43.
     */
    public List<StockKLineData> initValue(List<StockKLineData> list, boolean cutFrontData) {
        // Null yields a new empty list and leaves every field from the previous call untouched.
        if (list == null) return new ArrayList<>();

        // Settings are read again on each call, so a changed selection takes effect on the next
        // call.
        trendIndicator = SPUtil.getInt("common_trend_indicator", 0);
        tradingIndicator = SPUtil.getInt("common_trading_indicator", 0);
        swingIndicator = SPUtil.getInt("common_swing_indicator", 0);
        kLineDataList = list;

        // With three bars or fewer no indicator is computed; only ranges of the values already on
        // the bars are taken. Past this point list.get(3) is in range.
        if (list.size() <= 3) return initMaxMinPrice(list);

        //第一个日线的
        sum5 = sum6 = sum10 = sum12 = sum20 = sum24 = list.get(0).closePrice;
        sumVol10 = list.get(0).volume;
        // Both EMA chains start at the first close, so initMACD can read bar i - 1 from i = 1.
        list.get(0).ema12 = list.get(0).closePrice;
        list.get(0).ema26 = list.get(0).closePrice;
        // The fourth bar gets the first SAR seed; the loop lowers it to the lowest low of bars
        // 0..3 before initSAR starts at i = 4.
        if (list.size() > 2)
            list.get(3).sar = list.get(0).lowPrice;//第四个节点的起始sar
        // Resetting the shared sums keeps one list's totals from leaking into the next call on the
        // same instance.
        state = 1;
        mul = 0.02f;
        avg2Sum = 0f;
        mtmSum = 0f;
        stm = 0f;
        sbm = 0f;
        adtmSum = 0f;
        trSum = 0f;
        dmiPdmSum = 0f;
        dmiMdmSum = 0f;
        dmiTrSum = 0f;
        dmiDxSum = 0f;
        tpSum = 0f;
        upDays = 0f;
        psySum = 0f;
        rocSum = 0f;

        //计算所有值
        for (int i = 1; i < list.size(); i++) {
            //1.计算ma
            initMA(i);

            //vr
            if (tradingIndicator == 1) {
                // VR needs no earlier step of this iteration, only open, close and volume.
                initVr(i);
            }

            //adtm, atr, dmi, cci, psy, roc
            if (swingIndicator == 6) {
                // Unlike the other helpers, the ADTM, ATR, DMI, CCI, PSY and ROC helpers do not
                // check the setting themselves, so these guards alone decide whether they run.
                initAdtm(i);
            }
            if (swingIndicator == 7) {
                initAtr(i);
            }
            if (swingIndicator == 8) {
                initDmi(i);
            }
            if (swingIndicator == 9) {
                initCci(i);
            }
            if (swingIndicator == 10) {
                initPsy(i);
            }
            if (swingIndicator == 11) {
                initRoc(i);
            }

            //kdj赋默认值50
            if (i == 44) {
                // Seeds K, D and J at 50 on bar 44 so that initKDJ, which starts at i = 45,
                // smooths from that value.
                list.get(i).kdjJ = list.get(i).kdjD = list.get(i).kdjK = 50;
            }

            //获取20日boll最初平均累加值 i=0-19
            if (i == 19) {
                // At i = 19 the first ma20 exists; it is copied onto bars 0..19 and each of those
                // closes adds its squared gap to avg2Sum. Bars 0..18 thereby gain an ma20 that the
                // range scan will include.
                for (int j = 0; j < 20; j++) {
                    list.get(j).ma20 = list.get(i).ma20;
                    avg2Sum += Math.pow((list.get(j).closePrice - list.get(j).ma20), 2);
                }
            }
            if (i > 19) {
                // Slides the window: bar i - 20 leaves and bar i enters, each measured against its
                // own bar's ma20.
                avg2Sum -= Math.pow((list.get(i - 20).closePrice - list.get(i - 20).ma20), 2);
                avg2Sum += Math.pow((list.get(i).closePrice - list.get(i).ma20), 2);
            }
            //2.计算macd
            initMACD(i);

            //3.计算sar
            if (i > 3) initSAR(i);
            else {
                // For i = 1..3 the seed on bar 3 only drops to a lower low, ending as
                // min(low0..low3).
                if (list.get(3).sar > list.get(i).lowPrice)
                    list.get(3).sar = list.get(i).lowPrice;
            }

            //mtm
            if (i > 17) {
                // MTM starts at i = 18, so mtmSum holds bars 18..23 when mtmma first appears at i
                // = 23.
                initMTM(i);
            }

            // From i = 45 each of these has enough history: KDJ looks 8 bars back, RSI 14, WR 13,
            // BIAS needs ma24 (set from i = 23), and BOLL reads the previous bar's ma20. Each
            // helper returns at once unless selected.
            if (i > 44) {
                //kdj
                initKDJ(i);
                //rsi
                initRSI(i);
                //wr
                initWR(i);
                //bias
                initBIAS(i);
                //boll
                initBoll(list.get(i - 1), list.get(i));
            }
        }
        //获取最大值和最小值
        if (cutFrontData && list.size() > 43) {
            // Drops the first 43 bars (indices 0-42) from the range scan, leaving mostly bars with
            // indicators computed from index 45 on. A list of 43 bars or fewer is kept whole. The
            // result is a view backed by the caller's list, not a copy.
            return initMaxMinPrice(list.subList(43, list.size()));
        }
        // Returns the caller's own list object after scanning all of it.
        return initMaxMinPrice(list);
    }

    /**
     * Takes bar 0 as the starting value for every range, then widens with bars 1 onward. An empty
     * list leaves every field as it was and is returned unchanged.
     */
    private List<StockKLineData> initMaxMinPrice(List<StockKLineData> list) {
        if (list.size() > 0) {
            maxPrice = list.get(0).highPrice;
            maxBollPrice = list.get(0).highPrice;
            minBollPrice = minPrice = list.get(0).lowPrice;
            // -1 marks a band value that was never set; bar 0's bands are checked here without
            // regard to trendIndicator.
            if (list.get(0).bollUP != -1) {
                maxBollPrice = Math.max(maxBollPrice, list.get(0).bollUP);
            }
            if (list.get(0).bollDN != -1) {
                minBollPrice = Math.min(minBollPrice, list.get(0).bollDN);
            }
            maxVolume = minVolume = list.get(0).volume;
            maxOpen = minOpen = list.get(0).openVol;
            // The KDJ range starts from the seed value 50, not from bar 0.
            maxKDJ = minKDJ = 50;
            maxMACD = minMACD = list.get(0).diff;
            maxVR = minVR = list.get(0).vr;
            maxRSI = minRSI = list.get(0).rsi7;
            maxWR = minWR = list.get(0).wr;
            maxBIAS = minBIAS = list.get(0).bias6;
            maxMTM = minMTM = list.get(0).mtm;
            maxADTM = minADTM = list.get(0).adtm;
            maxATR = minATR = list.get(0).atr;
            maxDMI = minDMI = list.get(0).dmi_dx;
            maxCCI = minCCI = list.get(0).cci;
            maxPSY = minPSY = list.get(0).psy;
            maxROC = minROC = list.get(0).roc;
            // Scratch values for folding several series of one indicator into one range.
            float max;
            float min;
            for (int i = 1; i < list.size(); i++) {
                // Including the moving averages keeps the average lines inside the price range.
                maxPrice = Math.max(maxPrice, list.get(i).highPrice);
                minPrice = Math.min(minPrice, list.get(i).lowPrice);
                if (list.get(i).ma5 != -1) {
                    maxPrice = Math.max(maxPrice, list.get(i).ma5);
                    minPrice = Math.min(minPrice, list.get(i).ma5);
                }
                if (list.get(i).ma10 != -1) {
                    maxPrice = Math.max(maxPrice, list.get(i).ma10);
                    minPrice = Math.min(minPrice, list.get(i).ma10);
                }
                if (list.get(i).ma20 != -1) {
                    maxPrice = Math.max(maxPrice, list.get(i).ma20);
                    minPrice = Math.min(minPrice, list.get(i).ma20);
                }

                //boll
                if (trendIndicator == 2) {
                    if (list.get(i).bollUP != -1) {
                        maxBollPrice = Math.max(maxBollPrice, list.get(i).bollUP);
                    }
                    maxBollPrice = Math.max(maxBollPrice, maxPrice);
                    if (list.get(i).bollDN != -1) {
                        minBollPrice = Math.min(minBollPrice, list.get(i).bollDN);
                    }
                    minBollPrice = Math.min(minBollPrice, minPrice);
                }

                // Volume and openVol are scanned whatever the indicator settings.
                maxVolume = Math.max(maxVolume, list.get(i).volume);
                minVolume = Math.min(minVolume, list.get(i).volume);
                maxOpen = Math.max(maxOpen, list.get(i).openVol);
                minOpen = Math.min(minOpen, list.get(i).openVol);

                //quantity(量指标)
                if (tradingIndicator == 1) {
                    maxVR = Math.max(list.get(i).vr, maxVR);
                    minVR = Math.min(list.get(i).vr, minVR);
                }

                //macd
                if (swingIndicator == 0) {
                    max = Math.max(maxMACD, list.get(i).diff);
                    max = Math.max(max, list.get(i).dea);
                    maxMACD = Math.max(max, list.get(i).stick);
                    min = Math.min(minMACD, list.get(i).diff);
                    min = Math.min(min, list.get(i).dea);
                    minMACD = Math.min(min, list.get(i).stick);
                }
                //kdj
                if (swingIndicator == 1) {
                    maxKDJ = Math.max(maxKDJ, list.get(i).kdjJ);
                    minKDJ = Math.min(minKDJ, list.get(i).kdjJ);
                }
                //rsi
                if (swingIndicator == 2) {
                    max = Math.max(maxRSI, list.get(i).rsi7);
                    maxRSI = Math.max(max, list.get(i).rsi14);
                    min = Math.min(minRSI, list.get(i).rsi7);
                    minRSI = Math.min(min, list.get(i).rsi14);
                }
                //wr
                if (swingIndicator == 3) {
                    maxWR = Math.max(maxWR, list.get(i).wr);
                    minWR = Math.min(minWR, list.get(i).wr);
                }
                //bias
                if (swingIndicator == 4) {
                    max = Math.max(maxBIAS, list.get(i).bias6);
                    max = Math.max(max, list.get(i).bias12);
                    maxBIAS = Math.max(max, list.get(i).bias24);
                    min = Math.min(minBIAS, list.get(i).bias6);
                    min = Math.min(min, list.get(i).bias12);
                    minBIAS = Math.min(min, list.get(i).bias24);
                }
                //mtm
                if (swingIndicator == 5) {
                    max = Math.max(maxMTM, list.get(i).mtm);
                    maxMTM = Math.max(max, list.get(i).mtmma);
                    min = Math.min(minMTM, list.get(i).mtm);
                    minMTM = Math.min(min, list.get(i).mtmma);
                }
                //adtm
                if (swingIndicator == 6) {
                    maxADTM = Math.max(list.get(i).adtm, maxADTM);
                    maxADTM = Math.max(list.get(i).adtmma, maxADTM);
                    minADTM = Math.min(list.get(i).adtm, minADTM);
                    minADTM = Math.min(list.get(i).adtmma, minADTM);
                }
                //atr
                if (swingIndicator == 7) {
                    maxATR = Math.max(list.get(i).tr, maxATR);
                    minATR = Math.min(list.get(i).tr, minATR);
                    maxATR = Math.max(list.get(i).atr, maxATR);
                    minATR = Math.min(list.get(i).atr, minATR);
                }
                //dmi
                if (swingIndicator == 8) {
                    maxDMI = Math.max(list.get(i).pdi, maxDMI);
                    maxDMI = Math.max(list.get(i).mdi, maxDMI);
                    maxDMI = Math.max(list.get(i).adx, maxDMI);
                    maxDMI = Math.max(list.get(i).adxr, maxDMI);
                    minDMI = Math.min(list.get(i).pdi, minDMI);
                    minDMI = Math.min(list.get(i).mdi, minDMI);
                    minDMI = Math.min(list.get(i).adx, minDMI);
                    minDMI = Math.min(list.get(i).adxr, minDMI);
                }
                //cci
                if (swingIndicator == 9) {
                    maxCCI = Math.max(list.get(i).cci, maxCCI);
                    minCCI = Math.min(list.get(i).cci, minCCI);
                }
                //psy
                if (swingIndicator == 10) {
                    maxPSY = Math.max(list.get(i).psy, maxPSY);
                    maxPSY = Math.max(list.get(i).psyma, maxPSY);
                    minPSY = Math.min(list.get(i).psy, minPSY);
                    minPSY = Math.min(list.get(i).psyma, minPSY);
                }
                //roc
                if (swingIndicator == 11) {
                    maxROC = Math.max(list.get(i).roc, maxROC);
                    maxROC = Math.max(list.get(i).rocma, maxROC);
                    minROC = Math.min(list.get(i).roc, minROC);
                    minROC = Math.min(list.get(i).rocma, minROC);
                }
            }
        }
        // The same list object that was passed in, which may be a subList view.
        return list;
    }

    /**
     * VR over 26 bars: a volume is added to the up, down or flat sum by comparing open with close.
     * The sums start at bar 1; from i = 27 the bar 26 back leaves the window.
     */
    private void initVr(int i) {
        // Only the first bar of a run clears the sums, so a second call starts from zero.
        if (i == 1) {
            pvs = 0;
            dvs = 0;
            uvs = 0;
        }
        // Example: uvs 300, dvs 100, pvs 100 gives (300 + 50) / (100 + 50) * 100 = 233.3, stored
        // as 233.
        if (kLineDataList.get(i).openPrice < kLineDataList.get(i).closePrice) {
            uvs += kLineDataList.get(i).volume;
        } else if (kLineDataList.get(i).openPrice > kLineDataList.get(i).closePrice) {
            dvs += kLineDataList.get(i).volume;
        } else {
            pvs += kLineDataList.get(i).volume;
        }
        // Removes bar i - 26 by the same up/down/flat test that added it, so the sums stay
        // consistent.
        if (i > 26) {
            //n=26
            if (kLineDataList.get(i - 26).openPrice < kLineDataList.get(i - 26).closePrice) {
                uvs -= kLineDataList.get(i - 26).volume;
            } else if (kLineDataList.get(i - 26).openPrice > kLineDataList.get(i - 26).closePrice) {
                dvs -= kLineDataList.get(i - 26).volume;
            } else {
                pvs -= kLineDataList.get(i - 26).volume;
            }
        }
        // Truncated to int. With no down or flat bar in the window (dvs + pvs/2 is 0) VR is 0.
        kLineDataList.get(i).vr = dvs + (pvs / 2) == 0 ? 0 : (int) ((uvs + (pvs / 2)) / (dvs + (pvs / 2)) * 100);
    }

    /**
     * Adds bar i to every window sum; maN is first set at i = N - 1, since bar 0 was seeded, and
     * the close N bars back is dropped from i = N. Example: ma5 at i = 4 is (c0 + ... + c4) / 5,
     * and at i = 5 c0 leaves. Bars before a window fills keep their earlier ma value.
     */
    private void initMA(int i) {
        sum5 += kLineDataList.get(i).closePrice;
        sum6 += kLineDataList.get(i).closePrice;
        sum10 += kLineDataList.get(i).closePrice;
        // Volume uses the same 10-bar window as ma10.
        sumVol10 += kLineDataList.get(i).volume;
        sum12 += kLineDataList.get(i).closePrice;
        sum20 += kLineDataList.get(i).closePrice;
        sum24 += kLineDataList.get(i).closePrice;
        // The sum is read only after this subtraction, so each average covers exactly N bars.
        if (i >= 4) {
            if (i > 4) sum5 -= kLineDataList.get(i - 5).closePrice;
            kLineDataList.get(i).ma5 = sum5 / 5;
        }
        if (i >= 5) {
            if (i > 5) sum6 -= kLineDataList.get(i - 6).closePrice;
            kLineDataList.get(i).ma6 = sum6 / 6;
        }
        if (i >= 9) {
            if (i > 9) {
                sum10 -= kLineDataList.get(i - 10).closePrice;
                sumVol10 -= kLineDataList.get(i - 10).volume;
            }
            kLineDataList.get(i).ma10 = sum10 / 10;
            kLineDataList.get(i).volMa10 = sumVol10 / 10;
        }
        if (i >= 11) {
            if (i > 11) sum12 -= kLineDataList.get(i - 12).closePrice;
            kLineDataList.get(i).ma12 = sum12 / 12;
        }
        if (i >= 19) {
            if (i > 19) sum20 -= kLineDataList.get(i - 20).closePrice;
            kLineDataList.get(i).ma20 = sum20 / 20;
        }
        if (i >= 23) {
            if (i > 23) sum24 -= kLineDataList.get(i - 24).closePrice;
            kLineDataList.get(i).ma24 = sum24 / 24;
        }
    }

    /**
     * Runs only when MACD is selected, so otherwise ema12, ema26, diff and dea are not updated
     * past bar 0.
     */
    private void initMACD(int i) {
        if (swingIndicator != 0) return;
        kLineDataList.get(i).ema12 = kLineDataList.get(i - 1).ema12 * 11 / 13
                + kLineDataList.get(i).closePrice * 2 / 13;//求macd的目的就是计算ema,首先第一天的ema就是取closePrice
        //求ema的目的就是计算dif,而要计算ema,就需要ema12和ema26
        kLineDataList.get(i).ema26 = kLineDataList.get(i - 1).ema26 * 25 / 27
                + kLineDataList.get(i).closePrice * 2 / 27;
        // Example: previous ema12 and ema26 of 10 with close 13 give ema12 10.462, ema26 10.222
        // and diff 0.239.
        kLineDataList.get(i).diff = kLineDataList.get(i).ema12 - kLineDataList.get(i).ema26;
        // A previous DEA of exactly 0 means the chain has not started, so the previous diff seeds
        // it in place of the previous DEA. Otherwise DEA = 0.8 * previous DEA + 0.2 * diff.
        kLineDataList.get(i).dea = kLineDataList.get(i - 1).dea == 0 ? kLineDataList.get(i - 1).diff * 8 / 10
                + kLineDataList.get(i).diff * 2 / 10 : kLineDataList.get(i - 1).dea * 8 / 10
                + kLineDataList.get(i).diff * 2 / 10;
        // The bar value is twice the gap between diff and dea.
        kLineDataList.get(i).stick = (kLineDataList.get(i).diff - kLineDataList.get(i).dea) * 2;
    }

    /**
     * Runs only for trendIndicator 1 and needs bar i - 1's sar, which the loop has already set,
     * starting from the seed on bar 3.
     */
    private void initSAR(int i) {
        if (trendIndicator != 1) return;
        StockKLineData lastKLineData = kLineDataList.get(i - 1);
        StockKLineData kLineData = kLineDataList.get(i);
        // The SAR moves toward today's high by mul while rising, e.g. previous sar 10, mul 0.02,
        // high 12 gives 10.04; mul changes after that, so it affects the next bar.
        if (state == 1) {
            //状态1 看多
            kLineData.sar = lastKLineData.sar + mul * (kLineData.highPrice - lastKLineData.sar);
            //如果今日最高价大于昨日的，则加速因子+0.02,如果今日的最低价小于昨日的，则加速因子-0.02,最小为0.02
            if (kLineData.highPrice > lastKLineData.highPrice) {
                // Raised on a new high, capped at 0.2.
                mul = (float) (mul + 0.02);
                if (mul > 0.2) mul = 0.2f;
            } else if (kLineData.lowPrice < lastKLineData.lowPrice) {
                mul = (float) (mul - 0.02);
                if (mul < 0.02) mul = 0.02f;
            }
            //收盘价小于sar，则由多转空
            if (kLineData.closePrice < kLineData.sar) {
                // On a flip the SAR jumps to the highest high of this bar and the three before it,
                // and the falling state restarts at 0.02.
                kLineData.sar = kLineData.highPrice;
                for (int j = i - 3; j < i; j++) {
                    if (kLineData.sar < kLineDataList.get(j).highPrice) {
                        kLineData.sar = kLineDataList.get(j).highPrice;
                    }
                }
                state = 2;
                mul = 0.02f;
            }
        } else {
            //转空
            kLineData.sar = lastKLineData.sar + mul * (kLineData.lowPrice - lastKLineData.sar);
            // Falling mirror: mul grows on a higher low and shrinks on a lower high.
            if (kLineData.lowPrice > lastKLineData.lowPrice) {
                mul = (float) (mul + 0.02);
                if (mul > 0.2) mul = 0.2f;
            } else if (kLineData.highPrice < lastKLineData.highPrice) {
                mul = (float) (mul - 0.02);
                if (mul < 0.02) mul = 0.02f;
            }
            if (kLineData.closePrice > kLineData.sar) {
                // On a flip upward the SAR becomes the lowest low of this bar and the three before
                // it.
                kLineData.sar = kLineData.lowPrice;
                for (int j = i - 3; j < i; j++) {
                    if (kLineData.sar > kLineDataList.get(j).lowPrice) {
                        kLineData.sar = kLineDataList.get(j).lowPrice;
                    }
                }
                state = 1;
                //重置
                mul = 0.02f;
            }
        }
    }

    /**
     * Runs only for trendIndicator 2 and relies on avg2Sum already holding the window that ends at
     * this bar.
     */
    private void initBoll(StockKLineData lastKLineData, StockKLineData kLineData) {
        if (trendIndicator != 2) return;
        float md = (float) Math.sqrt(avg2Sum / 20);
        // Math.sqrt returns NaN for a negative argument, which is mapped to a zero width here.
        if (Float.isNaN(md)) md = 0;
        // The middle band is the previous bar's ma20; e.g. ma20 50 and avg2Sum 80 give md 2, bands
        // 54 and 46.
        kLineData.bollMB = lastKLineData.ma20;
        kLineData.bollUP = kLineData.bollMB + md * 2;
        kLineData.bollDN = kLineData.bollMB - md * 2;
    }

    /**
     * 9-bar stochastic over bars i - 8..i, smoothed from the previous bar's K and D.
     */
    private void initKDJ(int i) {
        if (swingIndicator != 1) return;

        StockKLineData kLineData = kLineDataList.get(i);
        StockKLineData lastKLineData = kLineDataList.get(i - 1);
        float nChanMinPrice = kLineData.lowPrice;
        float nChanMaxPrice = kLineData.highPrice;
        // The window is seeded with bar i's own high and low, so the loop adds only the eight bars
        // before it.
        for (int x = i - 8; x < i; x++) {
            nChanMinPrice = Math.min(nChanMinPrice, kLineDataList.get(x).lowPrice);
            nChanMaxPrice = Math.max(nChanMaxPrice, kLineDataList.get(x).highPrice);
        }

        //今日RSV值=（今日收盘价—9日内最低价）÷（9日内最高价—9日内最低价）×100
        //今日K值=2/3×前一日K值（即昨日K值）+1/3×今日RSV值
        //今日D值=2/3×前一日D值（即昨日D值）+1/3×今日K值，

        if (nChanMaxPrice == nChanMinPrice) {
            // A flat window sets K, D and J to 0 rather than carrying the previous values.
            kLineData.kdjD = kLineData.kdjK = kLineData.kdjJ = 0;
        } else {
            // Example: low 10, high 20, close 18 give RSV 80; with previous K and D of 50, K = 60,
            // D = 53.33 and J = 73.33.
            float rsv = (kLineData.closePrice - nChanMinPrice) / (nChanMaxPrice - nChanMinPrice) * 100;
            kLineData.kdjK = 2.0f / 3 * lastKLineData.kdjK + 1.0f / 3 * rsv;
            kLineData.kdjD = 2.0f / 3 * lastKLineData.kdjD + 1.0f / 3 * kLineData.kdjK;
            kLineData.kdjJ = 3 * kLineData.kdjK - 2 * kLineData.kdjD;
        }
    }

    /**
     * Sums gains and losses over the 14 closing changes ending at bar i, so it reads back to bar i
     * - 14.
     */
    private void initRSI(int i) {
        if (swingIndicator != 2) return;
        float plus = 0;
        float minus = 0;
        float diff;
        // Losses build up as negative values, so they are negated in the ratio; e.g. gains 6 and
        // losses -2 give 75.
        for (int j = 0; j < 14; j++) {
            diff = kLineDataList.get(i - j).closePrice - kLineDataList.get(i - j - 1).closePrice;
            // 今日收盘价 - 昨日收盘价
            if (diff > 0) {
                plus += diff;
            } else {
                minus += diff;
            }
            // rsi7 uses the first 7 changes of the same running sums, so the loop does both
            // periods in one pass.
            if (j == 6) {
                kLineDataList.get(i).rsi7 = plus / (plus + (minus * (-1))) * 100;
            }
            if (j == 13) {
                kLineDataList.get(i).rsi14 = plus / (plus + (minus * (-1))) * 100;
            }
        }
    }

    /**
     * Williams %R over bars i - 13..i; 0 when the window is flat.
     */
    private void initWR(int i) {
        if (swingIndicator != 3) return;
        StockKLineData kLineData = kLineDataList.get(i);
        //14日内最高价、最低价
        float nChanMinPrice = kLineData.lowPrice;
        float nChanMaxPrice = kLineData.highPrice;
        // Starts from bar i's own high and low, so the loop covers only the 13 bars before it.
        for (int x = i - 13; x < i; x++) {
            nChanMinPrice = Math.min(nChanMinPrice, kLineDataList.get(x).lowPrice);
            nChanMaxPrice = Math.max(nChanMaxPrice, kLineDataList.get(x).highPrice);
        }
        if (nChanMaxPrice == nChanMinPrice) {
            kLineData.wr = 0;
        } else {
            // Example: high 20, low 10, close 18 give 20.
            kLineData.wr = ((nChanMaxPrice - kLineData.closePrice)) / (nChanMaxPrice - nChanMinPrice) * 100;
        }
    }

    /**
     * Uses ma6, ma12 and ma24 written by initMA earlier in the same iteration.
     */
    private void initBIAS(int i) {
        if (swingIndicator != 4) return;
        StockKLineData kLineData = kLineDataList.get(i);
        //乖离率 =（收盘价 - N日均价）÷ N日均价 × 100
        kLineData.bias6 = (kLineData.closePrice - kLineData.ma6) / kLineData.ma6 * 100;
        kLineData.bias12 = (kLineData.closePrice - kLineData.ma12) / kLineData.ma12 * 100;
        kLineData.bias24 = (kLineData.closePrice - kLineData.ma24) / kLineData.ma24 * 100;
    }

    /**
     * mtm is the change from the close five bars back; mtmma is the 6-bar average of mtm.
     */
    private void initMTM(int i) {
        if (swingIndicator != 5) return;
        StockKLineData kLineData = kLineDataList.get(i);
        // Needs i >= 5; the caller starts at i = 18.
        float last = kLineDataList.get(i - 5).closePrice;
        kLineData.mtm = (kLineData.closePrice - last);
        //mtmma为mtm的6日均值
        mtmSum += kLineData.mtm;
        // From i = 24 the oldest value, bar i - 6, leaves, keeping six values in the sum.
        if (i >= 23) {
            if (i > 23) mtmSum -= kLineDataList.get(i - 6).mtm;
            kLineData.mtmma = mtmSum / 6;
        }
    }

    /**
     * Runs only when the caller selects ADTM. dtm and dbm are set from today's open against
     * yesterday's, summed over 23 bars into stm and sbm, and turned into adtm and a 6-bar adtmma.
     */
    private void initAdtm(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        StockKLineData lastKLineData = kLineDataList.get(i - 1);
        //计算动态买卖气势指标的步骤如下：
        //    （1）若当日开盘价大于昨日开盘价，DTM＝Max（最高价－开盘价、开盘价－昨日开盘价）。
        //    若当日开盘价小于昨日开盘价，DTM＝0（均填写0即可）。
        //    若当日开盘价等于昨日开盘价，DTM＝（均填写0即可）。
        //    （2）若当日开盘价大于昨日开盘价，DBM＝0。
        //    若当日开盘价小于昨日开盘价，DBM＝Max（开盘价－最低价，开盘价－昨日开盘价）。
        //    若当日开盘价等于昨日开盘价，DBM＝（均填写0即可）。
        //    （3）计算STM＝N日DTM之和，
        //    SBM＝N日DBM之和。

        if (curKLineData.openPrice < lastKLineData.openPrice) {
            // Falling open: only dbm is set, as the larger of open minus low and open minus the
            // previous open.
            curKLineData.dtm = 0;
            curKLineData.dbm = Math.max(curKLineData.openPrice - curKLineData.lowPrice, curKLineData.openPrice - lastKLineData.openPrice);
        } else if (curKLineData.openPrice > lastKLineData.openPrice) {
            curKLineData.dtm = Math.max(curKLineData.highPrice - curKLineData.openPrice, curKLineData.openPrice - lastKLineData.openPrice);
            curKLineData.dbm = 0;
        } else {
            curKLineData.dtm = 0;
            curKLineData.dbm = 0;
        }
        // Window of 23: from i = 24 bar i - 23 leaves, so at i = 24 the sums hold bars 2..24.
        stm += curKLineData.dtm;
        sbm += curKLineData.dbm;
        if (i > 23) {
            stm -= kLineDataList.get(i - 23).dtm;
            sbm -= kLineDataList.get(i - 23).dbm;
        }

        //        （5）计算ADTM＝（STM-SBM）/STM 或ADTM＝（STM-SBM）/SBM；
        //        （6）计算ADTMMA=N日ADTM的简单平均。
        if (stm > sbm) {
            // The gap is divided by the larger sum; e.g. stm 3, sbm 1 give 0.667, and stm 1, sbm 4
            // give -0.75.
            curKLineData.adtm = (stm - sbm) / stm;
        } else if (stm < sbm) {
            curKLineData.adtm = (stm - sbm) / sbm;
        } else {
            curKLineData.adtm = 0;
        }
        // 6-bar window; early bars are still divided by 6 while fewer values are summed.
        adtmSum += curKLineData.adtm;
        if (i > 6) {
            adtmSum -= kLineDataList.get(i - 6).adtm;
        }
        curKLineData.adtmma = adtmSum / 6;
    }

    /**
     * Runs only when ATR is selected; atr is trSum / 26 even before 26 values are summed.
     */
    private void initAtr(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        StockKLineData lastKLineData = kLineDataList.get(i - 1);
        //TR＝MAX(最高价, 昨收) - MIN(最低价, 昨收)；ATR为26日TR均值
        curKLineData.tr = Math.max(curKLineData.highPrice, lastKLineData.closePrice)
                - Math.min(curKLineData.lowPrice, lastKLineData.closePrice);
        // From i = 27 bar i - 26 leaves, keeping 26 values. Example tr: high 12, low 10, previous
        // close 9 give 3.
        trSum += curKLineData.tr;
        if (i > 26) {
            trSum -= kLineDataList.get(i - 26).tr;
        }
        curKLineData.atr = trSum / 26;
    }

    /**
     * Runs only when DMI is selected, using 14-bar sums of +DM, -DM and TR.
     */
    private void initDmi(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        StockKLineData lastKLineData = kLineDataList.get(i - 1);
        // Each move is clamped at 0, then only the larger move is kept; on a tie pdm is set to 0.
        curKLineData.dmi_pdm = (curKLineData.highPrice - lastKLineData.highPrice);
        if (curKLineData.dmi_pdm < 0) {
            curKLineData.dmi_pdm = 0;
        }
        curKLineData.dmi_mdm = (lastKLineData.lowPrice - curKLineData.lowPrice);
        if (curKLineData.dmi_mdm < 0) {
            curKLineData.dmi_mdm = 0;
        }
        if (curKLineData.dmi_pdm > curKLineData.dmi_mdm) {
            curKLineData.dmi_mdm = 0;
        } else {
            curKLineData.dmi_pdm = 0;
        }

        //+DI、-DI由14日+DM、-DM、TR之和求得，ADX为14日DX均值
        curKLineData.dmi_tr = Math.max(Math.max(curKLineData.highPrice - curKLineData.lowPrice,
                curKLineData.highPrice - lastKLineData.closePrice), lastKLineData.closePrice - curKLineData.lowPrice);
        // Window of 14: from i = 15 bar i - 14 leaves.
        dmiPdmSum += curKLineData.dmi_pdm;
        dmiMdmSum += curKLineData.dmi_mdm;
        dmiTrSum += curKLineData.dmi_tr;

        if (i > 14) {
            dmiPdmSum -= kLineDataList.get(i - 14).dmi_pdm;
            dmiMdmSum -= kLineDataList.get(i - 14).dmi_mdm;
            dmiTrSum -= kLineDataList.get(i - 14).dmi_tr;
        }
        // The /14 terms cancel, so pdi is pdmSum / trSum * 100; e.g. 4 / 20 gives 20. With a zero
        // TR sum, pdi and mdi keep what the bar already held.
        if (dmiTrSum / 14 != 0) {
            curKLineData.pdi = ((dmiPdmSum / 14) / (dmiTrSum / 14)) * 100;
            curKLineData.mdi = ((dmiMdmSum / 14) / (dmiTrSum / 14)) * 100;
        }
        // Example: pdi 20 and mdi 10 give dx 10 / 30 * 100 = 33.3.
        if ((curKLineData.pdi + curKLineData.mdi) != 0) {
            curKLineData.dmi_dx = (Math.abs(curKLineData.pdi - curKLineData.mdi) / (curKLineData.pdi + curKLineData.mdi)) * 100;
        }
        // adx is the 14-bar DX sum divided by 14, even before 14 values are summed.
        dmiDxSum += curKLineData.dmi_dx;
        if (i > 14) dmiDxSum -= kLineDataList.get(i - 14).dmi_dx;
        curKLineData.adx = dmiDxSum / 14;
        // adxr averages this bar's adx with the adx six bars back.
        if (i > 7) {
            curKLineData.adxr = (curKLineData.adx + kLineDataList.get(i - 6).adx) / 2;
        }
    }

    /**
     * Runs only when CCI is selected; the typical price is set from i = 1, and cci is set from i =
     * 14.
     */
    private void initCci(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        // Window of 14: at i = 14 tpSum holds bars 1..14, and from i = 15 bar i - 14 leaves.
        curKLineData.tp = (curKLineData.highPrice + curKLineData.lowPrice + curKLineData.closePrice) / 3;
        tpSum += curKLineData.tp;
        if (i > 14) {
            tpSum -= kLineDataList.get(i - 14).tp;
        }
        if (i >= 14) {
            //CCI＝（TP－MA）÷MD÷0.015，TP=(最高价+最低价+收盘价)÷3，MA=最近14日TP之和÷14，MD=最近14日|TP-MA|之和÷14
            float ma = tpSum / 14;
            float md = 0;
            // The mean deviation is taken from scratch over bars i - 13..i against the current
            // average.
            for (int j = 0; j < 14; j++) {
                md += Math.abs(kLineDataList.get(i - j).tp - ma);
            }
            md /= 14;
            // Example: tp 21, average 20, mean deviation 0.5 give 1 / 0.0075 = 133.3.
            curKLineData.cci = (curKLineData.tp - ma) / (0.015f * md);

        }
    }

    /**
     * Runs only when PSY is selected; psy is the share of the last 12 closing changes that rose.
     */
    private void initPsy(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        StockKLineData lastKLineData = kLineDataList.get(i - 1);

        //PSY=N日内上涨天数/N*100%
        //PSYMA=PSY的M日算术平均值
        if (curKLineData.closePrice > lastKLineData.closePrice) upDays++;
        // From i = 13 the change of bar i - 12 over bar i - 13 leaves the 12-change window; the
        // count never goes below 0.
        if (i > 12 && kLineDataList.get(i - 12).closePrice > kLineDataList.get(i - 13).closePrice) {
            upDays--;
            if (upDays < 0) upDays = 0;
        }
        // Example: 9 rising changes give 9 / 12 * 100 = 75.
        curKLineData.psy = upDays / 12 * 100;
        psySum += curKLineData.psy;
        // 6-bar average, divided by 6 even before six values are summed.
        if (i > 6) {
            psySum -= kLineDataList.get(i - 6).psy;
        }
        curKLineData.psyma = psySum / 6;
    }

    /**
     * Runs only when ROC is selected; roc is the percent change from the close 23 bars back.
     */
    private void initRoc(int i) {
        StockKLineData curKLineData = kLineDataList.get(i);
        // Example: close 110 against 100 twenty-three bars back gives 10.
        if (i > 23) {
            curKLineData.roc = (curKLineData.closePrice - kLineDataList.get(i - 23).closePrice) / kLineDataList.get(i - 23).closePrice * 100;
            rocSum += curKLineData.roc;
        }
        // roc values enter from i = 24, so at i = 44 dropping bar 24 leaves bars 25..44, twenty
        // values, in rocSum.
        if (i > 43) {
            rocSum -= kLineDataList.get(i - 20).roc;
            curKLineData.rocma = rocSum / 20;
        }
    }

}
