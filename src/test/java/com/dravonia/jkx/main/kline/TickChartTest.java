/*
 * Tests the time-share chart. One test drives the whole app: it signs in, walks the drawer to a
 * market list, opens a row's K-line screen, switches to the time-share tab, then checks the drawn
 * day, the crosshair, a pinch and a live tick by reading private fields of TickView and the
 * presenter through reflection. The other tests skip the screens. They feed a KLinePresenter a 3/7
 * session record and a minute-bar reply, catch the minute groups it hands to a recording viewer,
 * and build a standalone TickView from those groups. The fields k and tick are set only by
 * openCrudeOil, so today, cell, touch and pinch work only after it.
 */
package com.dravonia.jkx.main.kline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.TestSupport;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.kline.presenter.KLinePresenter;
import com.dravonia.jkx.main.kline.view.TickView;
import com.dravonia.jkx.main.kline.viewer.KLineViewer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.server.x08.KLineTickDataRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The time-share tab (job 21): from tv_tab_tick on the K-line screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickChartTest {
    /**
     * One minute in milliseconds. Minute timestamps in the groups step by it, and assertMinutes
     * counts minutes with it.
     */
    static final long MIN = 60000;
    KLineActivity k;
    TickView tick;

    /** Signs in, picks the international label in the drawer and opens crude oil (traded all day). */
    void openCrudeOil() {
        MainActivity main = TestSupport.signIn();
        TabLayout[] tabs = new TabLayout[1];
        // Lambdas cannot assign locals, so the tab bar found is kept in a one-slot array. The wait
        // also needs a second tab to exist before index 1 is selected.
        idleUntil("drawer tabs", () -> (tabs[0] = main.findViewById(R.id.tl_tab)) != null && tabs[0].getTabCount() > 1);
        tabs[0].getTabAt(1).select();
        RecyclerView labels = main.findViewById(R.id.rv_menu);
        idleUntil("国际行情", () -> labels.getChildCount() > 0 && "国际行情".equals(((TextView) labels.getChildAt(0)).getText().toString()));
        labels.getChildAt(0).performClick();
        RecyclerView[] names = new RecyclerView[1];
        idleUntil("美原油", () -> (names[0] = crudeOilList(main.getWindow().getDecorView())) != null);
        // Index 2 is the row that crudeOilList matched on.
        View row = names[0].getChildAt(2).findViewById(R.id.ll_root);
        row.performClick();
        shadowOf(getMainLooper()).idle();
        row.performClick();
        // The second click started the K-line screen; its intent is taken and the activity
        // launched from it.
        k = TestSupport.launch(KLineActivity.class, TestSupport.nextStartedActivity());
        idleUntil("chart tab", () -> k.findViewById(R.id.tv_tab_kline).isSelected());
        k.findViewById(R.id.tv_tab_tick).performClick();
        // dataIsReady is private to TickView and read by reflection. Waiting for it means the
        // assertions that follow see loaded minute data.
        idleUntil("time-share line", () -> (tick = k.findViewById(R.id.tv_tick)) != null
                && ReflectionHelpers.<Boolean>getField(tick, "dataIsReady"));
    }

    /** The shown market list whose third row is 美原油 (pages of the previous label may still be around). */
    static RecyclerView crudeOilList(View v) {
        // Only a shown list can match, so hidden pages that reuse the same id are passed over.
        if (v.getId() == R.id.rv_stock_name && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            if (list.getChildCount() > 2 && "美原油".equals(((TextView) list.getChildAt(2).findViewById(R.id.tv_cell)).getText().toString()))
                return list;
        }
        // Depth-first in child order. The first match is returned, and null comes back when no
        // list matches anywhere in the tree.
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = crudeOilList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    List<StockTickData> today() {
        // There is one list per shown day, and the newest day comes last; the test checks that its
        // first minute equals the third day's start.
        List<List<StockTickData>> shown = ReflectionHelpers.getField(tick, "showTickDataList");
        return shown.get(shown.size() - 1);
    }

    String cell(int id) {
        // The presenter is private to the activity. Cell 9 is used below as a time in server
        // seconds and cell 3 as a price.
        return ((KLinePresenter) ReflectionHelpers.getField(k, "kLinePresenter")).getStockCellItemContent(id);
    }

    void touch(int action, float x) {
        int[] at = new int[2];
        tick.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // x is given relative to the chart and moved into window coordinates; y sits a third of
        // the way down. Sending the event to the decor view lets the real view hierarchy route it.
        k.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + tick.getHeight() / 3f, 0));
    }

    /** Two fingers moving from `from` to `to` either side of the chart's middle (clear of the drawer's edge). */
    void pinch(float from, float to) {
        int[] at = new int[2];
        tick.getLocationInWindow(at);
        float cx = at[0] + tick.getWidth() / 2f, cy = at[1] + tick.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Each finger's distance from the centre at each step: both fingers go down at from, move
        // halfway, reach to, then the second finger lifts. On a 600 px chart, pinch(240, 165)
        // starts the fingers 480 px apart and ends them 330 px apart.
        float[] spans = {from, from, (from + to) / 2, to, to};
        // The second pointer's index, 1, is packed into the action's pointer-index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        for (int step = 0; step < actions.length; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = cx + (i == 0 ? -1 : 1) * spans[step];
                coords[i].y = cy;
            }
            // The first ACTION_DOWN carries only pointer 0; the later events carry both.
            int count = step == 0 ? 1 : 2;
            k.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, actions[step], count,
                    props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The remaining finger lifts where it last was. touch adds at[0] back, so the window x is
        // cx - to.
        touch(MotionEvent.ACTION_UP, cx - at[0] - to);
    }

    @Test public void tickTabDrawsTheTradingDayAroundTheLastCloseWithCrosshairAndLiveTicks() {
        openCrudeOil();
        List<KlineTimeData> days = ReflectionHelpers.getField(tick, "klineTimeDataList");
        // The stub serves three trading days, and today is the last of them.
        assertEquals(3, days.size());
        List<StockTickData> today = today();
        assertEquals(days.get(2).startTime, today.get(0).dateTime);
        for (int i = 1; i < today.size(); i++) assertEquals(MIN, today.get(i).dateTime - today.get(i - 1).dateTime);
        // The newest minute may not lie in the future.
        assertTrue(today.get(today.size() - 1).dateTime <= System.currentTimeMillis());
        float lastClose = ReflectionHelpers.getField(tick, "lastClosePrice");
        // The fourth price mark is the last close with two decimals, and its percentage mark reads
        // 0.00%.
        assertEquals(String.format("%.2f", lastClose), ReflectionHelpers.<List<String>>getField(tick, "priceMarks").get(3));
        assertEquals("0.00%", ReflectionHelpers.<List<String>>getField(tick, "pricePctMarks").get(3));

        // Long press: crosshair and the panel for the minute under the finger.
        float x = tick.getWidth() / 4f;
        touch(MotionEvent.ACTION_DOWN, x);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The chart's grandparent holds the info panel and the mark-line view.
        View tab = (View) tick.getParent().getParent();
        View panel = tab.findViewById(R.id.ll_selected_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(tab.findViewById(R.id.v_tick_markline).getBackground());
        float cellWidth = ReflectionHelpers.getField(tick, "cellWidth");
        // The minute under the finger is x / cellWidth truncated, clamped to the last minute. With
        // a cellWidth of 2 and x at 150, that is minute 75.
        StockTickData under = today.get(Math.min((int) (x / cellWidth), today.size() - 1));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(under.dateTime)), ((TextView) tab.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(under.lastPrice + "", ((TextView) tab.findViewById(R.id.tv_now_price)).getText().toString());
        TestSupport.png(k.getWindow().getDecorView(), "tick_crosshair");
        // Lifting ends the long press; the tap after it is what must clear isShowMarkLine.
        touch(MotionEvent.ACTION_UP, x);
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        assertFalse("a tap ends the crosshair", ReflectionHelpers.<Boolean>getField(tick, "isShowMarkLine"));

        // Pinching in shows one more day.
        pinch(tick.getWidth() * 0.4f, tick.getWidth() * 0.275f);
        idleUntil("two days", () -> ReflectionHelpers.<List<?>>getField(tick, "showTickDataList").size() == 2);

        // A live tick moves the end of the line to its minute and price.
        List<StockTickData> ticks = ReflectionHelpers.getField(ReflectionHelpers.getField(k, "kLinePresenter"), "tickDataList");
        int before = ticks.size();
        // The presenter's tick list grows when the stub pushes a live quote.
        idleUntil("a live tick", () -> ticks.size() > before);
        StockTickData end = today().get(today().size() - 1);
        // Cell 9's server seconds, minus eight hours and turned into milliseconds, must fall in
        // the same minute as the line's end.
        assertEquals((Long.parseLong(cell(9)) * 1000 - 8 * 3600000) / MIN, end.dateTime / MIN);
        assertEquals(Float.parseFloat(cell(3)), end.lastPrice, 1e-4);
    }

    /** A viewer that keeps the minute groups the presenter hands over. */
    static class Groups implements KLineViewer {
        /**
         * Only the last groups and days handed over are kept; every other callback is ignored.
         */
        List<List<List<StockTickData>>> groups;
        List<KlineTimeData> days;
        public void initKLineData(List<StockKLineData> l) { }
        public void refreshKLineEndData(List<StockKLineData> l) { }
        public void refreshPositionsData(StockQuoteItem q) { }
        public void initKLineTickData(List<List<List<StockTickData>>> g, float close) { groups = g; }
        public void initTickData(List<StockTickData> l) { }
        public void refreshTickEndData(List<StockTickData> l) { }
        public void refreshDetailData(List<StockTickData> l) { }
        public void refreshTimeSection(List<KlineTimeData> l) { days = l; }
    }

    /**
     * A whole number of days times 86400, so a midnight in server seconds.
     */
    static final long DAY = 19783L * 86400; // 2024-03-01, server seconds

    static StockKLineData bar(long day, int hh, int mm, float price) {
        StockKLineData b = new StockKLineData();
        // Time of day is added in seconds, turned into milliseconds, and shifted back eight hours.
        // For example, bar(DAY, 9, 0, p) is (DAY + 32400) * 1000 - 28800000.
        b.dateTime = ((day + hh * 3600 + mm * 60) * 1000) - 8 * 3600000L;
        b.closePrice = price;
        b.volume = 10;
        b.openVol = 500;
        return b;
    }

    static long at(long day, int hh, int mm) {
        // Expected timestamps are built the same way as bars, so they compare exactly with the
        // minutes the presenter makes.
        return bar(day, hh, mm, 0).dateTime;
    }

    /** The presenter's minute groups for these bars, after a 3/7 of two days (sessions 09:00-10:15 and 10:30-11:30). */
    static Groups minutes(float lastClose, StockKLineData... bars) {
        StockQuoteItem item = new StockQuoteItem();
        StockCellItem template = new StockCellItem();
        template.cellId = 78;
        template.cellContent = "1";
        item.cellList.add(template);
        Groups viewer = new Groups();
        KLinePresenter presenter = new KLinePresenter(item, viewer);

        // 3/7: two days, newest first, sessions 09:00-10:15 and 10:30-11:30.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The record holds bytes 3 and 7, then the fields "1", "x" and "2", each ended by 0x1E,
        // then the day list ended by 0x1C. Days are joined by "+". Offsets 32400, 36900, 37800 and
        // 41400 seconds are 09:00, 10:15, 10:30 and 11:30.
        out.write(3);
        out.write(7);
        String days = "";
        for (long d : new long[]{DAY, DAY - 86400})
            days += (days.isEmpty() ? "" : "+") + d + " " + (d + 32400) + "-" + (d + 36900) + " " + (d + 37800) + "-" + (d + 41400);
        // All the text is ASCII, so s.length() equals the byte count written.
        for (String s : new String[]{"1\u001e", "x\u001e", "2\u001e", days + "\u001c"}) out.write(s.getBytes(), 0, s.length());
        presenter.onDataReceived(new JkxInputStream(out.toByteArray()));

        KLineTickDataRequest reply = new KLineTickDataRequest(presenter);
        reply.repLastClosePrice = lastClose;
        reply.repKLineDataList = new ArrayList<>(Arrays.asList(bars));
        // The reply reaches the presenter as if from the server, and the presenter passes its
        // minute groups to viewer.initKLineTickData.
        presenter.onKLineTickDataReceived(reply);
        return viewer;
    }

    /** Minute bars go to their day and session; missing minutes, openings and closes are filled minute by minute. */
    @Test public void minuteBarsAreBucketedIntoTheSessionsAndGapsFilled() {
        // The previous day has one bar at 10:00. Today's bars leave gaps, and the 12:00 bar falls
        // outside both sessions.
        Groups viewer = minutes(100, bar(DAY - 86400, 10, 0, 99),
                bar(DAY, 9, 2, 101), bar(DAY, 9, 3, 102), bar(DAY, 9, 6, 103), bar(DAY, 10, 14, 104),
                bar(DAY, 10, 30, 105), bar(DAY, 10, 31, 106), bar(DAY, 12, 0, 107));
        List<List<StockTickData>> older = viewer.groups.get(0), newer = viewer.groups.get(1);
        // The older morning is filled from 09:00 to 10:15, 76 minutes, around its single 10:00
        // bar.
        assertMinutes(older.get(0), at(DAY - 86400, 9, 0), at(DAY - 86400, 10, 15));
        assertTrue("a session without bars stays empty", older.get(1).isEmpty());
        assertMinutes(newer.get(0), at(DAY, 9, 0), at(DAY, 10, 15));
        assertMinutes(newer.get(1), at(DAY, 10, 30), at(DAY, 11, 30));

        List<StockTickData> morning = newer.get(0);
        // Before the first bar, the minutes take that bar's price with zero volume. In a gap, the
        // previous price carries on with zero volume. A real bar keeps its volume of 10.
        assertEquals(101, morning.get(0).lastPrice, 0);      // 09:00, before the first bar
        assertEquals(0, morning.get(0).volume, 0);
        assertEquals(102, morning.get(4).lastPrice, 0);      // 09:04, the gap after 09:03
        assertEquals(0, morning.get(4).volume, 0);
        assertEquals(103, morning.get(6).lastPrice, 0);
        assertEquals(10, morning.get(6).volume, 0);
        assertEquals(104, morning.get(75).lastPrice, 0);     // 10:15, the close
        // Index 60 is 11:30. It carries 10:31's price of 106, and the 12:00 bar's 107 is not used.
        assertEquals(106, newer.get(1).get(60).lastPrice, 0);
    }

    /** A time-share view fed as the tick tab feeds it, showing `days` days (as after a pinch), 600 px square. */
    static TickView view(Groups g, float lastClose, int days) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TickView v = new TickView(activity);
        activity.setContentView(v, new ViewGroup.LayoutParams(600, 600));
        // showDays is private. Setting it before data arrives stands in for the day count a pinch
        // would give.
        ReflectionHelpers.setField(v, "showDays", days);
        v.setTickMarklineView(new View(activity));
        v.setKlineTimeData(g.days);
        v.setLastClosePrice(lastClose);
        // onTickDataChange takes nested CopyOnWriteArrayLists, so each day and session is copied
        // into one.
        CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> group = new CopyOnWriteArrayList<>();
        for (List<List<StockTickData>> day : g.groups) {
            CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>> sessions = new CopyOnWriteArrayList<>();
            for (List<StockTickData> session : day) sessions.add(new CopyOnWriteArrayList<>(session));
            group.add(sessions);
        }
        v.onTickDataChange(group);
        // Idling runs any work the view posted, so fields read afterwards are settled.
        shadowOf(getMainLooper()).idle();
        return v;
    }

    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
    }

    /** A long press at x, then a tap. */
    static void crosshairAndTap(View v, float x) {
        touch(v, MotionEvent.ACTION_DOWN, x);
        // Idling a second lets the long-press timeout fire before the finger lifts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(v, MotionEvent.ACTION_UP, x);
        touch(v, MotionEvent.ACTION_DOWN, x);
        touch(v, MotionEvent.ACTION_UP, x);
    }

    /** Flat, late-trading, opening-high and empty days stay on the scale, and the crosshair copes with them. */
    @Test public void everyDayIsDrawnOnTheScale() {
        // Every minute at the last close: the line is drawn (no NaN), and a crosshair without a
        // panel listening ends with a tap.
        TickView flat = view(minutes(100, bar(DAY, 9, 0, 100), bar(DAY, 9, 1, 100)), 100, 1);
        List<Float> ys = new ArrayList<>();
        // The canvas only records the y of each line endpoint and draws nothing.
        flat.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) { ys.add(y0); ys.add(y1); }
        });
        assertFalse(ys.isEmpty());
        for (float y : ys) assertFalse(Float.isNaN(y));
        crosshairAndTap(flat, 100);
        assertFalse(ReflectionHelpers.<Boolean>getField(flat, "isShowMarkLine"));

        // No volume before 09:02: until then the average is the price, not 0.
        TickView late = view(minutes(100, bar(DAY, 9, 2, 101), bar(DAY, 9, 3, 102)), 100, 1);
        // Index 1 is 09:01, before any volume; its average must be 101, the first bar's price.
        assertEquals(101, ReflectionHelpers.<List<List<StockTickData>>>getField(late, "showTickDataList").get(0).get(1).avgPrice, 0);

        // Two days, the later opening at its high: the scale reaches it.
        TickView two = view(minutes(100, bar(DAY - 86400, 9, 0, 100), bar(DAY, 9, 0, 110), bar(DAY, 9, 1, 101)), 100, 2);
        // The first price mark must reach 110, the later day's opening high.
        assertEquals("110.00", ReflectionHelpers.<List<String>>getField(two, "priceMarks").get(0));

        // Two days, the earlier without trades: the crosshair over it selects no minute.
        TickView empty = view(minutes(100, bar(DAY, 9, 0, 100)), 100, 2);
        // selected starts out non-null, so assertNull proves the listener was called with a null
        // minute.
        StockTickData[] selected = {new StockTickData()};
        empty.setOnDataSelectedListener(new TickView.OnDataSelectedListener() {
            public void onDataSelected(float x, String y, StockTickData tick, StockTickData last) { selected[0] = tick; }
            public void onDataSelectedCancel() { }
        });
        // x 10 lies at the left, over the earlier day, which has no bars here.
        crosshairAndTap(empty, 10);
        assertNull(selected[0]);
    }

    static void assertMinutes(List<StockTickData> ticks, long from, long to) {
        // The count runs from from to to inclusive: 09:00 to 10:15 gives 75 / 1 + 1 = 76 minutes.
        assertEquals((to - from) / MIN + 1, ticks.size());
        for (int i = 0; i < ticks.size(); i++) assertEquals(from + i * MIN, ticks.get(i).dateTime);
    }
}
