package com.dravonia.jkx.main.kline;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.view.KLineGroupView;
import com.dravonia.jkx.main.kline.view.KLineView;
import com.dravonia.jkx.main.kline.view.TradingView;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.main.kline.presenter.KLinePresenter;
import com.dravonia.jkx.main.kline.viewer.KLineViewer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.server.x08.KLineDataRequest;
import com.dravonia.jkx.server.x08.KLineTickDataRequest;
import com.dravonia.jkx.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The rules the charts rest on: indicator formulas on known bars, the period arrays, the crosshair's bar. */
@RunWith(RobolectricTestRunner.class)
public class KLineChartRulesTest {

    static final long DAY = 24 * 3600 * 1000L;

    /** Bar i: close 10 + i, high close + 1, low close - 1, open close - 0.5, volume 100 (i + 1), one a day. */
    static List<StockKLineData> bars(int n) {
        List<StockKLineData> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            StockKLineData d = new StockKLineData();
            d.dateTime = 1700000000000L / DAY * DAY + i * DAY;
            d.closePrice = 10 + i;
            d.highPrice = d.closePrice + 1;
            d.lowPrice = d.closePrice - 1;
            d.openPrice = d.closePrice - 0.5f;
            d.volume = 100 * (i + 1);
            d.openVol = 1000 + i;
            list.add(d);
        }
        return list;
    }

    static List<StockKLineData> indicators(int swing, List<StockKLineData> list) {
        SPUtil.setInt("common_swing_indicator", swing);
        return new KlineMaxMinInfo().initValue(list, false);
    }

    @Test
    public void indicatorsOnKnownBars() {
        // MA: each mean is written once its window is full; before that it stays -1.
        List<StockKLineData> l = indicators(0, bars(60));
        assertEquals(-1f, l.get(3).ma5, 0);
        assertEquals(12f, l.get(4).ma5, 1e-4);        // 10..14
        assertEquals(14.5f, l.get(9).ma10, 1e-4);     // 10..19
        assertEquals(19.5f, l.get(19).ma20, 1e-4);    // 10..29
        assertEquals(550f, l.get(9).volMa10, 1e-3);   // 100..1000
        // MACD: EMA weights 2/13 and 2/27 from the first close; DIFF = EMA12 - EMA26; DEA = EMA 2/10 of DIFF
        // from 0; bar = 2 (DIFF - DEA).
        float ema12 = 10, ema26 = 10, dea = 0;
        for (int i = 1; i <= 30; i++) {
            ema12 = ema12 * 11 / 13 + (10 + i) * 2f / 13;
            ema26 = ema26 * 25 / 27 + (10 + i) * 2f / 27;
            dea = dea * 0.8f + (ema12 - ema26) * 0.2f;
            if (i == 3) assertEquals(dea, l.get(3).dea, 1e-3);
        }
        assertEquals(ema12 - ema26, l.get(30).diff, 1e-3);
        assertEquals(0.8f * l.get(29).dea + 0.2f * l.get(30).diff, l.get(30).dea, 1e-3);
        assertEquals(2 * (l.get(30).diff - l.get(30).dea), l.get(30).stick, 1e-3);

        // RSI: closes only rise, so no loss: 100. WR: the close is 1 under the 14-bar high 61, low 46: 100/15.
        assertEquals(100f, indicators(2, bars(60)).get(50).rsi14, 1e-3);
        assertEquals(100f / 15, indicators(3, bars(60)).get(50).wr, 1e-3);
        // KDJ: RSV = (close - low9) / (high9 - low9) * 100 = (60 - 51) / 10 * 100 = 90; K = 2/3 K' + 1/3 RSV.
        l = indicators(1, bars(60));
        assertEquals(2f / 3 * l.get(49).kdjK + 30, l.get(50).kdjK, 1e-3);
        assertEquals(3 * l.get(50).kdjK - 2 * l.get(50).kdjD, l.get(50).kdjJ, 1e-3);
        // BIAS6: (close - MA6) / MA6 * 100, MA6 of 55..60 = 57.5.
        assertEquals(2.5f / 57.5f * 100, indicators(4, bars(60)).get(50).bias6, 1e-3);

        // BOLL on a flat series: no spread, both bands on the previous bar's MA20.
        SPUtil.setInt("common_trend_indicator", 2);
        List<StockKLineData> flat = bars(60);
        for (StockKLineData d : flat) d.closePrice = 20;
        new KlineMaxMinInfo().initValue(flat, false);
        assertEquals(20f, flat.get(50).bollUP, 1e-3);
        assertEquals(20f, flat.get(50).bollDN, 1e-3);
        // Rising by 1: each close is 9.5 over its own MA20, so MD = 9.5 and the bands are MA20(49) 49.5 ± 19.
        List<StockKLineData> rising = bars(60);
        new KlineMaxMinInfo().initValue(rising, false);
        assertEquals(49.5f + 19, rising.get(50).bollUP, 1e-3);
        SPUtil.setInt("common_trend_indicator", 0);
    }

    @Test
    public void vrAndDmiOnMixedBars() {
        // VR(26) of volumes: every third bar, bar 0 first, falls (open over close). The sums start at bar 1; a window
        // without a falling bar gives 0, and the VR range is that of the values.
        List<StockKLineData> l = bars(60);
        for (int i = 0; i < 60; i += 3) l.get(i).openPrice = l.get(i).closePrice + 0.5f;
        SPUtil.setInt("common_trading_indicator", 1);
        KlineMaxMinInfo info = new KlineMaxMinInfo();
        info.initValue(l, false);
        SPUtil.setInt("common_trading_indicator", 0);
        float max = 0;
        for (int i = 1; i < 60; i++) {
            float up = 0, down = 0;
            for (int j = Math.max(1, i - 25); j <= i; j++) {
                if (j % 3 == 0) down += l.get(j).volume;
                else up += l.get(j).volume;
            }
            float vr = down == 0 ? 0 : (int) (up / down * 100);
            assertEquals("VR " + i, vr, l.get(i).vr, 0);
            max = Math.max(max, vr);
        }
        assertEquals(max, info.maxVR, 0);

        // DMI(14): bar 45 gaps down to 29..31 under the previous close 54: TR 54 - 29 = 25, -DM 53 - 29 = 24.
        // Bars 32..44 rise by 1 with TR 2 and no -DM, so -DI = 24 / (13 * 2 + 25) * 100.
        l = bars(60);
        l.get(45).closePrice = 30;
        l.get(45).highPrice = 31;
        l.get(45).lowPrice = 29;
        l.get(45).openPrice = 29.5f;
        assertEquals(24f / (13 * 2 + 25) * 100, indicators(8, l).get(45).mdi, 1e-3);
    }

    @Test
    public void periodArraysAlignWithTheServedIds() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        int[] reqIds = r.getIntArray(R.array.period_req_id);
        assertArrayEquals(new int[]{20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, reqIds);
        assertEquals(reqIds.length, r.getStringArray(R.array.period).length);
        assertEquals(reqIds.length, r.getStringArray(R.array.period_title).length);
        assertEquals("日线", r.getStringArray(R.array.period)[9]);
        // Intraday bars are merged by these minutes; none may be 0.
        int[] minutes = r.getIntArray(R.array.period_minute);
        assertArrayEquals(new int[]{1, 3, 5, 10, 15, 30, 60, 120, 240}, java.util.Arrays.copyOf(minutes, 9));
        assertEquals(17, r.getStringArray(R.array.indicator).length);
    }

    /** Long press at the middle of cell `cell` and read the info box. */
    static String[] crosshair(KLineGroupView group, int cell, float cellWidth) {
        long t = SystemClock.uptimeMillis();
        float x = cell * cellWidth + cellWidth / 2;
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return new String[]{((TextView) group.findViewById(R.id.tv_close_price)).getText().toString(),
                ((TextView) group.findViewById(R.id.tv_time)).getText().toString()};
    }

    static KLineGroupView chart(List<StockKLineData> list) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KLineGroupView group = new KLineGroupView(activity);
        activity.setContentView(group, new ViewGroup.LayoutParams(600, 800));
        group.setData(list);
        shadowOf(getMainLooper()).idle();
        return group;
    }

    @Test
    public void crosshairShowsTheBarUnderTheLine() {
        // 60 bars: all shown (none cut), 10 px each; the box shows bar 10 and, with no period chosen
        // yet, the day chart's date format.
        List<StockKLineData> list = bars(60);
        String[] box = crosshair(chart(list), 10, 10);
        assertEquals(list.get(10).closePrice + "", box[0]);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(list.get(10).dateTime)), box[1]);
        // 100 bars: the first 43 only warm the indicators up, so cell 10 is bar 53.
        list = bars(100);
        assertEquals(list.get(53).closePrice + "", crosshair(chart(list), 10, 600f / 57)[0]);
    }

    /** Without bars (an empty list), a long press, taps, an indicator chosen in the menu and taps in drawing mode change nothing. */
    @Test
    public void chartWithoutBarsIgnoresTouches() {
        KLineGroupView group = chart(new ArrayList<StockKLineData>());
        KLineActivityTest.longPress(group, 100, 100);
        assertFalse(group.isShowMarkLine());
        KLineActivityTest.tap(group, 100, 100);
        group.onIndicatorChanged(0);
        group.setShowDrawLine(true);
        KLineActivityTest.tap(group, 100, 100);
        group.addNewLine(DrawLineInfo.createNewInstance("5", 0));
        KLineActivityTest.tap(group, 100, 100);
    }

    /** Falling bars, the low at the right edge: the panes' labels and bars agree with their scales on every redraw. */
    @Test
    public void panesDrawOnTheirScales() {
        List<StockKLineData> list = bars(60);
        for (StockKLineData d : list) {
            d.closePrice = 80 - list.indexOf(d);
            d.highPrice = d.closePrice + 1;
            d.lowPrice = d.closePrice - 1;
            d.openPrice = d.closePrice + 0.5f;
        }
        KLineGroupView group = chart(list);
        // The price labels at x 0 stay left-aligned, though the low's tag is right-aligned.
        KLineView prices = group.findViewById(R.id.k_line_view);
        for (int i = 0; i < 2; i++) {
            prices.draw(new Canvas(Bitmap.createBitmap(prices.getWidth(), prices.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override public void drawText(String text, float x, float y, Paint p) {
                    if (x == 0) assertEquals(text, Paint.Align.LEFT, p.getTextAlign());
                }
            });
        }
        // Volume bars stand on 0, as the volume scale does: 6000 fills the pane, 100 is 1/60 of it.
        TradingView volumes = group.findViewById(R.id.trading_view);
        List<Float> tops = new ArrayList<>();
        volumes.draw(new Canvas(Bitmap.createBitmap(volumes.getWidth(), volumes.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawRect(float l, float t, float r, float b, Paint p) { if (b == 0) tops.add(t); }
        });
        assertEquals(60, tops.size());
        for (int i = 0; i < 60; i++) assertEquals(-list.get(i).volume * volumes.getHeight() / 6000f, tops.get(i), 1);
    }

    /** A 3/6 quote record of stock 5 with the given cells (id, value, id, value ...). */
    static JkxInputStream push(int type, String... cells) {
        StringBuilder sb = new StringBuilder();
        sb.append((char) 3).append((char) 6).append((char) type).append("5").append((char) 0x1E);
        for (int i = 0; i < cells.length; i += 2) {
            sb.append((char) (0x20 + Integer.parseInt(cells[i]))).append(cells[i + 1]).append((char) 0x1E);
        }
        sb.append((char) 0);
        return new JkxInputStream(sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    @Test
    public void liveQuoteGoesToTodaysBarAndSession() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long d = 1765929600L; // a trading day 00:00, server seconds
            StockQuoteItem item = new StockQuoteItem();
            item.stockCodeId = "5";
            String[][] cells = {{"78", "1"}, {"3", "10"}, {"9", "" + d}, {"20", "100"}, {"22", "50"}};
            for (String[] c : cells) {
                StockCellItem cell = new StockCellItem();
                cell.cellId = Integer.parseInt(c[0]);
                cell.cellContent = c[1];
                item.cellList.add(cell);
            }
            final List<List<List<StockTickData>>> minutes = new ArrayList<>();
            KLinePresenter presenter = new KLinePresenter(item, new KLineViewer() {
                public void initKLineData(List<StockKLineData> l) { }
                public void refreshKLineEndData(List<StockKLineData> l) { }
                public void refreshPositionsData(StockQuoteItem q) { }
                public void initKLineTickData(List<List<List<StockTickData>>> g, float c) { minutes.clear(); minutes.addAll(g); }
                public void initTickData(List<StockTickData> l) { }
                public void refreshTickEndData(List<StockTickData> l) { }
                public void refreshDetailData(List<StockTickData> l) { }
                public void refreshTimeSection(List<KlineTimeData> l) { }
            });
            // 3/7, newest day first: today trades all day, the day before last in three sessions.
            String days = d + " " + d + "-" + (d + 86400) + "+" + (d - 86400) + " " + (d - 86400) + "-" + d
                    + "+" + (d - 172800) + " " + (d - 172800) + "-" + (d - 169200) + " " + (d - 165600) + "-" + (d - 162000)
                    + " " + (d - 158400) + "-" + (d - 86400);
            presenter.onDataReceived(new JkxInputStream(("\u0003\u00071\u001eT\u001e3\u001e" + days + "\u001c").getBytes()));
            // The day chart: yesterday's and today's bars.
            presenter.getKLineData(9);
            KLineDataRequest dayBars = new KLineDataRequest(null);
            dayBars.repKLineDataList = new ArrayList<>(bars(2));
            dayBars.repKLineDataList.get(0).dateTime = (d - 86400) * 1000 - 8 * 3600000L;
            dayBars.repKLineDataList.get(1).dateTime = d * 1000 - 8 * 3600000L;
            presenter.onKLineDataReceived(dayBars);
            KLineTickDataRequest minuteBars = new KLineTickDataRequest(null);
            minuteBars.repKLineDataList = new ArrayList<>();
            presenter.onKLineTickDataReceived(minuteBars);

            // A trade at 23:00 today: it merges into today's bar and lands in today's only session.
            presenter.onDataReceived(push(0x31, "3", "12.5", "9", "" + (d + 23 * 3600), "20", "130"));
            assertEquals(2, dayBars.repKLineDataList.size());
            assertEquals(12.5f, dayBars.repKLineDataList.get(1).closePrice, 0);
            List<StockTickData> today = minutes.get(2).get(0);
            assertEquals(12.5f, today.get(today.size() - 1).lastPrice, 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
