/*
 * Presents candlestick, tick and grouped per-minute data for one stock to a KLineViewer. The get*
 * methods either hand cached lists back to the viewer or send a request, and the matching
 * on*Received callbacks store each reply and pass it to the viewer. Once addServerNotification has
 * run, onDataReceived takes 3/7 pushes to rebuild the time sections and 3/6 quote pushes to patch
 * the quote cells and extend the tick list, the grouped minute data and the candle list in place.
 * onKLineTickDataReceived reads klineTimeDataList, so the sections must arrive first.
 */
package com.dravonia.jkx.main.kline.presenter;

import android.os.CountDownTimer;
import android.util.Log;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BasePresenter;
import com.dravonia.jkx.main.home.presenter.MarketPresenter;
import com.dravonia.jkx.main.kline.viewer.KLineViewer;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeItem;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.server.utils.ByteUtil;
import com.dravonia.jkx.server.x03.KLineTimeRequest;
import com.dravonia.jkx.server.x03.StockQuoteItemParser;
import com.dravonia.jkx.server.x08.KLineDataRequest;
import com.dravonia.jkx.server.x08.KLineTickDataRequest;
import com.dravonia.jkx.server.x08.TickDataRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each request is built with this presenter as its listener, and server pushes also come here, so
 * the fields below are shared by the request callbacks and the push handler.
 */
public class KLinePresenter extends BasePresenter implements
        JKXServer.JKXNotificationListener, KLineDataRequest.KLineDataRequestListener, TickDataRequest.TickDataRequestListener,
        KLineTimeRequest.KLineTimeRequestListener, KLineTickDataRequest.KLineTickDataRequestListener {
    private KLineViewer viewer;
    private StockQuoteItem stockQuoteItem;
    private List<StockTickData> tickDataList;
    /**
     * Rolling window of at most 20 recent ticks for the detail view; filled in onTickDataReceived
     * and trimmed from the front in addTickData.
     */
    private List<StockTickData> tickDataListForDetail;
    /**
     * Candles for the period in periodIndex; getKLineData reuses them when the same period is
     * asked for again.
     */
    private List<StockKLineData> kLineDataList;
    /**
     * Time sections rebuilt by each matching 3/7 push, stored in reverse of the order they arrive
     * in because each is inserted at index 0.
     */
    private List<KlineTimeData> klineTimeDataList;

    /**
     * Index into periodReqId and periodMinute for the period last requested; it starts at 0 as an
     * int field.
     */
    private int periodIndex;
    private int[] periodReqId;
    private int[] periodMinute;
    private float lastClosePrice;
    /**
     * Minute ticks grouped as section, then time item, then ticks; the outer two levels match
     * klineTimeDataList and each section's timeItems index for index.
     */
    private List<List<List<StockTickData>>> klineTickDataGroup;

    public KLinePresenter(StockQuoteItem stockQuoteItem, KLineViewer viewer) {
        this.stockQuoteItem = stockQuoteItem;
        this.viewer = viewer;
        this.periodReqId = JkxApplication.getInstance().getResources().getIntArray(R.array.period_req_id);
        this.periodMinute = JkxApplication.getInstance().getResources().getIntArray(R.array.period_minute);
    }
    /**
     * Watchdog set by checkDataReceived; cancelled and cleared when a 3/6 quote push arrives after
     * the time sections exist.
     */
    CountDownTimer countDownTimer;

    /**
     * Starts a 3-second one-shot timer, cancelling any earlier one so only one is pending; if no
     * quote push cancels it, the market info of the current pad item's page is fetched again.
     */
    public void checkDataReceived() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(3000, 1000) {
            // The timer ticks every second, but only its finish matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Without a current pad item there is no page code to fetch, so the timer ends
                // quietly.
                if (JkxApplication.getInstance().getCurrentPadItem() != null) {
                    MarketPresenter.getInstance().getMarketInfo(
                            JkxApplication.getInstance().getCurrentPadItem().pageCode, null);
                }
            }
        }.start();
    }

    /**
     * Requests the time sections for the code in quote cell 78; onKLineTimeReceived does nothing,
     * so klineTimeDataList is only filled by 3/7 pushes carrying that same code.
     */
    public void getKLineTimeData() {
        KLineTimeRequest timeRequest = new KLineTimeRequest(this);
        timeRequest.reqTimeId = getStockCellItemContent(78);
        sendRequest(timeRequest);
    }

    /**
     * The same period with cached candles replays them with the detail window; otherwise the new
     * period is recorded and candles are requested with its id, e.g. switching to period 9 sends
     * periodReqId[9]. The period must be a valid index into periodReqId.
     */
    public void getKLineData(int period) {
        if (periodIndex == period && kLineDataList != null) {
            viewer.initKLineData(kLineDataList);
            viewer.refreshDetailData(tickDataListForDetail);
        } else {
            // Set before the reply arrives so the stored candles belong to this period and
            // isSameTime buckets later pushes by it.
            periodIndex = period;
            KLineDataRequest kLineDataRequest = new KLineDataRequest(this);
            kLineDataRequest.reqStockId = stockQuoteItem.stockCodeId;
            kLineDataRequest.reqTimeType = periodReqId[period];
            sendRequest(kLineDataRequest);
        }
    }

    public void getTickData() {
        // Replays cached ticks when a reply has been stored and periodIndex is not -1; otherwise
        // requests this stock's ticks.
        if (periodIndex != -1 && tickDataList != null) {
            viewer.initTickData(tickDataList);
        } else {
            TickDataRequest request = new TickDataRequest(this);
            request.reqStockId = stockQuoteItem.stockCodeId;
            sendRequest(request);
        }
    }

    public void getKlineTickData() {
        // Same cache-or-request rule as getTickData, applied to the grouped minute data and its
        // last close price.
        if (periodIndex != -1 && klineTickDataGroup != null) {
            viewer.initKLineTickData(klineTickDataGroup, lastClosePrice);
        } else {
            KLineTickDataRequest request = new KLineTickDataRequest(this);
            request.reqStockId = stockQuoteItem.stockCodeId;
            sendRequest(request);
        }

    }

    /**
     * Registers for pushes 3/6 and 3/7, both handled by onDataReceived; removeServerNotification
     * undoes the same two registrations.
     */
    public void addServerNotification() {
        jkxServer.addServerNotification((byte) 3, (byte) 6, KLinePresenter.this);
        jkxServer.addServerNotification((byte) 3, (byte) 7, KLinePresenter.this);
    }

    public void removeServerNotification() {
        jkxServer.removeServerNotification((byte) 3, (byte) 6, KLinePresenter.this);
        jkxServer.removeServerNotification((byte) 3, (byte) 7, KLinePresenter.this);
    }

    @Override
    public void onTickDataReceived(TickDataRequest request) {
        // Keeps the full list and copies its last 20 ticks into a new list; 35 ticks give
        // subList(15, 35), 12 are copied whole. The separate copy lets addTickData trim the window
        // without touching tickDataList.
        tickDataList = request.repTickDataList;
        tickDataListForDetail = new ArrayList<>();
        if (tickDataList.size() > 20) {
            tickDataListForDetail.addAll(tickDataList.subList(tickDataList.size() - 20, tickDataList.size()));
        } else {
            tickDataListForDetail.addAll(tickDataList);
        }
        viewer.refreshDetailData(tickDataListForDetail);
        viewer.initTickData(tickDataList);
    }

    @Override
    public void onKLineDataReceived(KLineDataRequest request) {
        // Later pushes append to or merge into this same list through addKLineData.
        kLineDataList = request.repKLineDataList;
        viewer.initKLineData(kLineDataList);
    }

    @Override
    public void onKLineTimeReceived(KLineTimeRequest request) {
    }

    /**
     * Sections reach this presenter through the 3/7 push in onDataReceived, so this callback keeps
     * nothing.
     */
    @Override
    public void onKLineTickDataReceived(KLineTickDataRequest request) {
        // Builds the grouped minute data: an empty list is made for every item of every section,
        // then each candle becomes a tick (close as price, volume in both volume fields, openVol
        // as open interest). The tick goes to the first section and item whose inclusive start/end
        // range holds its time; candles outside every section are dropped. addLostData fills gaps
        // between placed ticks and addLostStartAndEndData pads item edges.
        lastClosePrice = request.repLastClosePrice;
        klineTickDataGroup = new ArrayList<>();
        for (int i = 0; i < klineTimeDataList.size(); i++) {
            List<List<StockTickData>> timeSection = new ArrayList<>();
            for (int k = 0; k < klineTimeDataList.get(i).timeItems.size(); k++) {
                List<StockTickData> timeTickData = new ArrayList<>();
                timeSection.add(timeTickData);
            }
            klineTickDataGroup.add(timeSection);
        }

        // Holds the last placed tick across all candles so a gap before the next one can be
        // filled.
        StockTickData lastStockTickData = null;
        for (int i = 0; i < request.repKLineDataList.size(); i++) {
            StockKLineData kLineData = request.repKLineDataList.get(i);
            int section = -1;
            for (int j = 0; j < klineTimeDataList.size(); j++) {
                if (kLineData.dateTime >= klineTimeDataList.get(j).startTime &&
                        kLineData.dateTime <= klineTimeDataList.get(j).endTime) {
                    section = j;
                    break;
                }
            }
            if (section != -1) {
                StockTickData stockTickData = new StockTickData();
                stockTickData.dateTime = kLineData.dateTime;
                stockTickData.lastPrice = kLineData.closePrice;
                stockTickData.volumeDay = kLineData.volume;
                stockTickData.volume = kLineData.volume;
                stockTickData.openInt = kLineData.openVol;
                // Fillers are added before the new tick so each item list stays in time order.
                if (lastStockTickData != null) {
                    addLostData(lastStockTickData, stockTickData, section);
                }
                for (int k = 0; k < klineTimeDataList.get(section).timeItems.size(); k++) {
                    if (stockTickData.dateTime >= klineTimeDataList.get(section).timeItems.get(k).startTime
                            && stockTickData.dateTime <= klineTimeDataList.get(section).timeItems.get(k).endTime) {
                        klineTickDataGroup.get(section).get(k).add(stockTickData);
                        lastStockTickData = stockTickData;
                        break;
                    }
                }
            }
        }
        //补充开头和结尾的数据
        addLostStartAndEndData();
        viewer.initKLineTickData(klineTickDataGroup, lastClosePrice);
    }

    /**
     * A gap over 90,000 ms gets a filler one minute after the earlier tick, copying its price, day
     * volume and open interest with zero volume, then recurses from that filler. Ticks at 10:00
     * and 10:03 give fillers at 10:01 and 10:02; the last gap is 60,000 ms and stops. Recursion
     * also stops when a filler fits no item of the section.
     */
    private void addLostData(StockTickData lastStockTickData, StockTickData after, int section) {
        if (after.dateTime - lastStockTickData.dateTime > 60000 * 1.5) {
            StockTickData stockTickData = new StockTickData();
            stockTickData.dateTime = lastStockTickData.dateTime + 60000;
            stockTickData.lastPrice = lastStockTickData.lastPrice;
            stockTickData.volumeDay = lastStockTickData.volumeDay;
            stockTickData.volume = 0;
            stockTickData.openInt = lastStockTickData.openInt;

            boolean added = false;
            for (int k = 0; k < klineTimeDataList.get(section).timeItems.size(); k++) {
                if (stockTickData.dateTime >= klineTimeDataList.get(section).timeItems.get(k).startTime
                        && stockTickData.dateTime <= klineTimeDataList.get(section).timeItems.get(k).endTime) {
                    klineTickDataGroup.get(section).get(k).add(stockTickData);
                    // Reassigning the parameter only feeds the recursive call; the caller's
                    // variable is unchanged.
                    lastStockTickData = stockTickData;
                    added = true;
                    break;
                }
            }
            if (added) {
                addLostData(lastStockTickData, after, section);
            }
        }
    }

    /**
     * Pads every non-empty item list with one-minute fillers from the item's start up to its first
     * tick and from its last tick up to the item's end, or up to now if the end lies ahead. Empty
     * lists stay empty. Section and item counts must match klineTimeDataList.
     */
    private void addLostStartAndEndData() {
        for (int i = 0; i < klineTickDataGroup.size(); i++) {
            KlineTimeData timeData = klineTimeDataList.get(i);
            for (int j = 0; j < klineTickDataGroup.get(i).size(); j++) {
                KlineTimeItem item = timeData.timeItems.get(j);
                if (klineTickDataGroup.get(i).get(j) == null || klineTickDataGroup.get(i).get(j).size() == 0) {
                    continue;
                }
                StockTickData firstTickItem = klineTickDataGroup.get(i).get(j).get(0);
                // Whole minutes rounded down: a first tick 150,000 ms after the start gives 2
                // fillers, at 60,000 and 120,000 ms before it.
                int firstLostSize = (int) ((firstTickItem.dateTime - item.startTime) / (60 * 1000));
                for (int k = 0; k < firstLostSize; k++) {
                    StockTickData stockTickData = new StockTickData();
                    stockTickData.dateTime = firstTickItem.dateTime - 60000 * (k + 1);
                    stockTickData.lastPrice = firstTickItem.lastPrice;
                    stockTickData.volumeDay = firstTickItem.volumeDay;
                    stockTickData.volume = 0;
                    stockTickData.openInt = firstTickItem.openInt;
                    // Each filler goes to index 0 and is one minute earlier than the last, keeping
                    // the list ascending.
                    klineTickDataGroup.get(i).get(j).add(0, stockTickData);
                }
                StockTickData lastTickItem = klineTickDataGroup.get(i).get(j).get(klineTickDataGroup.get(i).get(j).size() - 1);
                long endTime;
                // Capping at the current time keeps a running item from being padded into minutes
                // that have not come yet.
                if (item.endTime > System.currentTimeMillis()) {
                    endTime = System.currentTimeMillis();
                } else {
                    endTime = item.endTime;
                }
                // A last tick 200,000 ms before the end gives 3 fillers after it.
                int endLostSize = (int) ((endTime - lastTickItem.dateTime) / (60 * 1000));
                for (int k = 0; k < endLostSize; k++) {
                    StockTickData stockTickData = new StockTickData();
                    stockTickData.dateTime = lastTickItem.dateTime + 60000 * (k + 1);
                    stockTickData.lastPrice = lastTickItem.lastPrice;
                    stockTickData.volumeDay = lastTickItem.volumeDay;
                    stockTickData.volume = 0;
                    stockTickData.openInt = lastTickItem.openInt;
                    klineTickDataGroup.get(i).get(j).add(stockTickData);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestBase request) {
        // Shows the failed request's error text as a toast.
        showToast(request.errorString);
    }

    @Override
    public void onDataReceived(JkxInputStream jkxInputStream) {
        // Rewinding makes the two leading bytes read from the start of the message whatever was
        // read before.
        jkxInputStream.rewind();
        byte first = jkxInputStream.readByte();
        byte second = jkxInputStream.readByte();
        if (first == 3 && second == 6) {
            // Quote pushes are ignored until a 3/7 notification has filled the time sections,
            // because later steps index the last (today's) section.
            if (klineTimeDataList == null || klineTimeDataList.get(klineTimeDataList.size() - 1) == null) {
                return;
            }
            // A quote push counts as data received, so the checkDataReceived watchdog is stopped.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            List<StockQuoteItem> dataItemList = StockQuoteItemParser.parseStockQuoteItem(jkxInputStream);
            if (dataItemList == null || dataItemList.size() == 0) {
                return;
            }
            // Cell 20 is captured before the update so this push's added volume can be taken as
            // new minus old.
            String oldTotal = getStockCellItemContent(20);
            for (int i = 0; i < dataItemList.size(); i++) {
                StockQuoteItem dataItem = dataItemList.get(i);
                // Only this stock's entry is applied; other stocks in the push are skipped.
                if (dataItem.stockCodeId.equals(stockQuoteItem.stockCodeId)) {
                    updateStockQuoteData(dataItem);
                    viewer.refreshPositionsData(dataItem);
                    break;
                }
            }
            // Absent cells read as "0"; if a tick field fails to parse, the outer catch drops the
            // push before any list changes.
            StockTickData stockTickData = new StockTickData();
            try {
                // Cell 9 is read as seconds, turned to milliseconds and shifted back by 28,800,000
                // ms (eight hours).
                stockTickData.dateTime = (Long.valueOf(getStockCellItemContent(9)) * 1000) - 28800000;
                stockTickData.volumeDay = Integer.valueOf(getStockCellItemContent(20));
                // A push that leaves cell 20 unchanged gives 0 and produces no tick; 1,500 after
                // 1,480 gives a tick of volume 20.
                stockTickData.volume = Float.valueOf(getStockCellItemContent(20)) - Float.valueOf(oldTotal);
                if (stockTickData.volume <= 0) {
                    return;
                }
                stockTickData.openInt = Integer.valueOf(getStockCellItemContent(22));
                stockTickData.lastPrice = Float.valueOf(getStockCellItemContent(3));

                // The same tick feeds both the tick chart and the grouped minute data; the candle
                // is built afterwards.
                addTickData(stockTickData);
                addKlineTickData(stockTickData);

                StockKLineData lineData = new StockKLineData();
                lineData.dateTime = stockTickData.dateTime;
                // For period 9, a tick inside the last (today's) section is stamped with that
                // section's time so it merges into the current bar instead of starting a new one.
                if (periodIndex == 9 && stockTickData.dateTime >= klineTimeDataList.get(klineTimeDataList.size() - 1).startTime
                        && stockTickData.dateTime <= klineTimeDataList.get(klineTimeDataList.size() - 1).endTime) {
                    lineData.dateTime = klineTimeDataList.get(klineTimeDataList.size() - 1).time;
                }
                // Above period 9 the four prices come from quote cells; when merged, addKLineData
                // only folds the close into the current bar. A bad cell skips just this candle,
                // after the tick was already added.
                if (periodIndex > 9) {//用行情中的开高低收生成K线数据
                    try {
                        lineData.openPrice = Float.valueOf(getStockCellItemContent(10));
                        lineData.closePrice = Float.valueOf(getStockCellItemContent(3));
                        lineData.highPrice = Float.valueOf(getStockCellItemContent(6));
                        lineData.lowPrice = Float.valueOf(getStockCellItemContent(7));
                        lineData.volume = Integer.valueOf(getStockCellItemContent(20));
                        addKLineData(lineData);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {//用TICK数据生成K线数据
                    // A new candle's volume starts at 0, so it ends up as the tick volume cut to
                    // int; when merged, refreshKLineEndData widens low/high with this price and
                    // sets the close.
                    lineData.openPrice = stockTickData.lastPrice;
                    lineData.closePrice = stockTickData.lastPrice;
                    lineData.highPrice = stockTickData.lastPrice;
                    lineData.lowPrice = stockTickData.lastPrice;
                    lineData.volume += (int) stockTickData.volume;
                    addKLineData(lineData);
                }
            } catch (NumberFormatException ignored) {

            }
        } else if (first == 3 && second == 7) {
            // Only a time table whose code equals quote cell 78 is taken; others are ignored.
            String code = jkxInputStream.readString(30);
            if (getStockCellItemContent(78).equals(code)) {
                // The two name fields are read to move past them to the time field.
                byte[] oneName = jkxInputStream.readBytesWithEndByte((byte) 30);
                byte[] twoName = jkxInputStream.readBytesWithEndByte((byte) 30);
                byte[] timeNumber = jkxInputStream.readBytesWithEndByte((byte) 28);
                // The unpacked text holds sections separated by "+", each parsed by
                // KlineTimeData.parseFromString.
                String realNumber = ByteUtil.unpack(timeNumber);
                Log.d("klinelog", "onDataReceived: " + realNumber);
                String[] times = realNumber.split("\\+");
                klineTimeDataList = new ArrayList<>();
                for (int i = 0; i < times.length; i++) {
                    //解析时间数据
                    KlineTimeData data = KlineTimeData.parseFromString(times[i]);
                    // Inserting at 0 reverses the order: A+B+C is stored as C, B, A.
                    klineTimeDataList.add(0, data);
                }
                //数据获取成功后 刷新时间
                viewer.refreshTimeSection(klineTimeDataList);
            }
        }
    }

    /**
     * A tick with the same time as the last one only updates that tick's price, redrawing if it
     * changed; a new time is appended. Either way it joins the detail window. Nothing happens
     * until a tick reply has filled tickDataList, which also creates the window.
     */
    public void addTickData(StockTickData mTickData) {
        if (tickDataList != null && tickDataList.size() > 0) {
            StockTickData lastStockTickData = tickDataList.get(tickDataList.size() - 1);
            if (mTickData.dateTime == lastStockTickData.dateTime) {
                if (lastStockTickData.lastPrice != mTickData.lastPrice) {
                    lastStockTickData.lastPrice = mTickData.lastPrice;
                    viewer.refreshTickEndData(tickDataList);
                }
            } else {
                tickDataList.add(mTickData);
                viewer.refreshTickEndData(tickDataList);
            }
            tickDataListForDetail.add(mTickData);
            // Dropping index 0 after each add keeps the window at 20 entries, oldest first.
            if (tickDataListForDetail.size() > 20) {
                tickDataListForDetail.remove(0);
            }
            viewer.refreshDetailData(tickDataListForDetail);
        }
    }

    /**
     * Adds a pushed tick to the last group section, which must line up with the last time section.
     * Only that section's last item list is checked: if empty, the tick goes to the item whose
     * range holds it; if not, a tick in the same minute as its last tick only updates that tick's
     * price, and a new minute is placed by range. A tick outside every item is not stored, but the
     * view is still redrawn.
     */
    public void addKlineTickData(StockTickData mTickData) {
        if (klineTickDataGroup != null && klineTickDataGroup.size() > 0) {
            List<List<StockTickData>> timeSection = klineTickDataGroup.get(klineTickDataGroup.size() - 1);
            List<StockTickData> timeTickData = timeSection.get(timeSection.size() - 1);
            if (timeTickData == null || timeTickData.size() <= 0) {
                for (int k = 0; k < klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.size(); k++) {
                    if (mTickData.dateTime >= klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.get(k).startTime
                            && mTickData.dateTime <= klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.get(k).endTime) {
                        klineTickDataGroup.get(klineTickDataGroup.size() - 1).get(k).add(mTickData);
                        break;
                    }
                }
                viewer.initKLineTickData(klineTickDataGroup, lastClosePrice);
            } else {
                StockTickData lastStockTickData = timeTickData.get(timeTickData.size() - 1);
                // Minutes compare by integer division: 10:05:10 and 10:05:50 match, 10:05:59 and
                // 10:06:00 do not.
                if (mTickData.dateTime / 60000 == lastStockTickData.dateTime / 60000) {
                    if (lastStockTickData.lastPrice != mTickData.lastPrice) {
                        lastStockTickData.lastPrice = mTickData.lastPrice;
                        viewer.initKLineTickData(klineTickDataGroup, lastClosePrice);
                    }
                } else {
                    for (int k = 0; k < klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.size(); k++) {
                        if (mTickData.dateTime >= klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.get(k).startTime
                                && mTickData.dateTime <= klineTimeDataList.get(klineTimeDataList.size() - 1).timeItems.get(k).endTime) {
                            klineTickDataGroup.get(klineTickDataGroup.size() - 1).get(k).add(mTickData);
                            break;
                        }
                    }
                    viewer.initKLineTickData(klineTickDataGroup, lastClosePrice);
                }
            }
        }

    }

    public void addKLineData(StockKLineData kLineData) {
        // Merges into the last candle when isSameTime puts both in one bucket, otherwise appends;
        // nothing happens before candles were received.
        if (kLineDataList != null && kLineDataList.size() > 0) {
            StockKLineData lastData = kLineDataList.get(kLineDataList.size() - 1);
            if (isSameTime(kLineData.dateTime, lastData.dateTime)) {
                refreshKLineEndData(lastData, kLineData);
                viewer.refreshKLineEndData(kLineDataList);
            } else {
                kLineDataList.add(kLineData);
                viewer.refreshKLineEndData(kLineDataList);
            }
        }
    }

    /**
     * Linear search by cell id over the current quote item; a missing id returns "0", so numeric
     * parsing of an absent cell gives zero.
     */
    public String getStockCellItemContent(int cellId) {
        for (int i = 0; i < stockQuoteItem.cellList.size(); i++) {
            StockCellItem cellItem = stockQuoteItem.cellList.get(i);
            if (cellItem.cellId == cellId) {
                return cellItem.cellContent;
            }
        }
        return "0";
    }

    // 单条数据实时更新
    private void updateStockQuoteData(StockQuoteItem quoteData) {
        // Items for other codes are ignored. Type 0x30 replaces the whole quote item; any other
        // type copies each pushed cell's content into the held cell with the same id, and pushed
        // cells with no match are not added.
        if (!quoteData.stockCodeId.equals(stockQuoteItem.stockCodeId)) {
            return;
        }
        if (quoteData.quoteType == 0x30) {
            // 全量更新
            stockQuoteItem = quoteData;

            return;
        }
        for (int i = 0; i < quoteData.cellList.size(); i++) {
            StockCellItem cellData = quoteData.cellList.get(i);
            for (int j = 0; j < stockQuoteItem.cellList.size(); j++) {
                StockCellItem cellItem = stockQuoteItem.cellList.get(j);
                if (cellData.cellId == cellItem.cellId) {
                    cellItem.cellContent = cellData.cellContent;
                    break;
                }
            }
        }
    }

    /**
     * A time earlier than the last candle always counts as the same bucket. Period 9 compares the
     * calendar day in the device time zone. Other periods divide epoch minutes by periodMinute:
     * with 5, minutes 1,203 and 1,204 both give 240 and merge, while 1,205 gives 241 and starts a
     * new candle. A period past periodMinute's length always merges.
     */
    private boolean isSameTime(long newTime, long oldTime) {
        if (newTime < oldTime) {
            return true;
        }
        if (periodIndex == 9) {//日k线可以用day来区分是否是同一时间
            Date date1 = new Date(newTime);
            Date date2 = new Date(oldTime);
            if (date1.getYear() != date2.getYear() || date1.getMonth() != date2.getMonth()
                    || date1.getDate() != date2.getDate()) {
                return false;
            }
        } else {
            long newMinute = newTime / 60000;
            long oldMinute = oldTime / 60000;
            if (periodIndex < periodMinute.length) {
                if (newMinute / periodMinute[periodIndex] != oldMinute / periodMinute[periodIndex]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Folds a new close into an existing candle and keeps its open: with low 10 and high 12, a
     * close of 13 raises high to 13, and a close of 11 changes only the close.
     */
    private void refreshKLineEndData(StockKLineData oldData, StockKLineData newData) {
        if (oldData.lowPrice > newData.closePrice) {
            oldData.lowPrice = newData.closePrice;
        }
        if (oldData.highPrice < newData.closePrice) {
            oldData.highPrice = newData.closePrice;
        }
        oldData.closePrice = newData.closePrice;
    }
}
