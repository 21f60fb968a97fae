/*
 * Robolectric tests of the K-line screen for one stock. open() signs in, fetches the quotes of the
 * WP.pag market page through MarketPresenter, launches KLineActivity for the quote whose cell 1 is
 * CL, and waits until its day bars are loaded. The tests then cover the chart tab with its live
 * pushes and gestures, the quote table, the trade list and the menu. The static helpers send raw
 * MotionEvents straight to a view in its own coordinates, read private chart data by reflection,
 * and read started activities and stored preferences.
 */
package com.dravonia.jkx.main.kline;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.TestSupport;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.home.presenter.MarketPresenter;
import com.dravonia.jkx.main.home.viewer.MarketViewer;
import com.dravonia.jkx.main.kline.view.KLineGroupView;
import com.dravonia.jkx.main.other.bean.MsgInfo;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;
import com.dravonia.jkx.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.click;
import static com.dravonia.jkx.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19, 22, 23 and 24: the K-line screen opened for a stock of the market list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class KLineActivityTest {

    /**
     * One day in milliseconds, 86,400,000; adjacent day bars are this far apart.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /** Signs in, opens the 国际行情 page as the market list does, and opens 美原油 (traded all day). */
    static KLineActivity open() {
        MainActivity main = TestSupport.signIn();
        final List<StockQuoteItem> quotes = new ArrayList<>();
        // A throwaway viewer collects the quotes and ignores titles and text.
        MarketPresenter.getInstance().getMarketInfo("WP.pag", new MarketViewer() {
            public void onStockTitles(List<StockTitleItem> titles) {
            }

            public void onStockQuotes(List<StockQuoteItem> items) {
                quotes.addAll(items);
            }

            public void onTextMarket(String text) {
            }
        });
        TestSupport.idleUntil("the page's quotes", () -> !quotes.isEmpty());
        StockQuoteItem crude = null;
        for (StockQuoteItem q : quotes) {
            // The last quote whose cell 1 holds CL is taken; if none matches, crude stays null.
            if ("CL".equals(cell(q, 1))) crude = q;
        }
        // Clearing earlier intents makes nextStartedActivity return the one started on the next
        // line.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.startActivity(KLineActivity.getGotoIntent(main, crude));
        KLineActivity activity = TestSupport.launch(KLineActivity.class, TestSupport.nextStartedActivity());
        // bars returns an empty list until the chart has data, so this condition can be polled at
        // any time.
        TestSupport.idleUntil("the day chart", () -> bars(activity).size() > 0);
        return activity;
    }

    static String cell(StockQuoteItem q, int id) {
        // The first cell with a matching id wins; the result is null when none matches.
        for (StockCellItem c : q.cellList) if (c.cellId == id) return c.cellContent;
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<StockKLineData> bars(KLineActivity activity) {
        try {
            KLineGroupView group = activity.findViewById(R.id.klgv_kline);
            // With no group yet, or no list in the field, the result is an empty list, so callers
            // can always call size(). Otherwise the view's own list object is returned, so the
            // test sees changes the screen makes to it.
            if (group == null) return new ArrayList<>();
            Field f = KLineGroupView.class.getDeclaredField("kLineDataList");
            f.setAccessible(true);
            List<StockKLineData> l = (List<StockKLineData>) f.get(group);
            return l == null ? new ArrayList<StockKLineData>() : l;
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test rather than surfacing a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same, and x and y are in v's own coordinates because
        // the event goes to v directly.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Advances the main looper clock by 400 ms, so callbacks posted with a delay up to that
        // long run before the test goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void longPress(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // No ACTION_UP is sent: the second passed on the looper clock exceeds the long-press
        // timeout while the finger stays down.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two fingers on a line at y, spread `from` px apart around x, then `to` px (both over the minimum span). */
    static void pinch(View v, float x, float y, float from, float to) {
        // All events share down time t and are 50 ms apart. The span moves linearly from `from` to
        // `to` in four steps; for 360 to 240 around x 200 that is 360, 330, 300, 270, 240, ending
        // with the fingers at x 80 and 320.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        touch(v, MotionEvent.ACTION_DOWN, x - from / 2, y);
        for (int i = 0; i <= 4; i++) {
            float span = from + (to - from) * i / 4;
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = x - span / 2;
            c[1].x = x + span / 2;
            c[0].y = c[1].y = y;
            // Step 0 is the second finger's POINTER_DOWN, with its index 1 packed into the action
            // bits; the later steps are moves. No pointer-up is sent, so the caller ends the
            // gesture.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // After the coordinates come meta state, button state, x and y precision, device id,
            // edge flags, source and flags; all are 0 except the two precisions.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void job19ChartTab() throws Exception {
        KLineActivity a = open();
        assertEquals("美原油", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("日K线", text(a.getWindow().getDecorView(), R.id.tv_sub_title));
        assertTrue(a.findViewById(R.id.tv_tab_kline).isSelected());
        List<StockKLineData> bars = bars(a);
        StockKLineData last = bars.get(bars.size() - 1);
        // The last two bars are one day apart, so the chart opened on the day period.
        assertEquals(DAY, last.dateTime - bars.get(bars.size() - 2).dateTime);
        png(a.getWindow().getDecorView(), "kline-chart-tab");

        // Live pushes (one a second) extend today's bar: its close takes the price, no bar is added.
        int count = bars.size();
        // -1 serves as a marker: the wait ends once a push writes a new close into this same bar
        // object.
        last.closePrice = -1;
        TestSupport.idleUntil("a live push", () -> last.closePrice != -1);
        assertEquals(count, bars(a).size());
        // The close equals quote cell 3, as read through the presenter.
        assertEquals(Float.valueOf(a.kLinePresenter.getStockCellItemContent(3)), last.closePrice, 0.001);

        // Long press on the newest bar: crosshair and box with its date; a tap hides them.
        KLineGroupView group = a.findViewById(R.id.klgv_kline);
        // Two pixels from the right edge hits the newest bar; the box's date is that bar's time
        // formatted as yyyy/MM/dd in the default time zone.
        longPress(group, group.getWidth() - 2, group.getHeight() / 3);
        assertTrue(group.isShowMarkLine());
        assertEquals(View.VISIBLE, group.findViewById(R.id.ll_selected_view).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(last.dateTime)), text(group, R.id.tv_time));
        png(a.getWindow().getDecorView(), "kline-crosshair");
        tap(group, 10, 10);
        assertFalse(group.isShowMarkLine());

        // A tap on each pane cycles that pane's indicator.
        tap(group, 100, group.findViewById(R.id.k_line_view).getBottom() - 5);
        tap(group, 100, group.findViewById(R.id.trading_view).getBottom() - 5);
        tap(group, 100, group.findViewById(R.id.swing_view).getBottom() - 5);
        assertEquals(1, SPUtil.getInt("common_trend_indicator", 0));
        assertEquals(1, SPUtil.getInt("common_trading_indicator", 0));
        assertEquals(1, SPUtil.getInt("common_swing_indicator", 0));

        // Pinch (two fingers closing): more bars, and the count is kept. Drag right: older bars.
        pinch(group, 200, 300, 360, 240);
        touch(group, MotionEvent.ACTION_UP, 80, 300);
        assertTrue(SPUtil.getInt("common_kline_data_count", 100) > 100);
        // A 200 px drag to the right moves the view back to older bars, which getMoveDataCount
        // then reports as above 0.
        touch(group, MotionEvent.ACTION_DOWN, 100, 100);
        touch(group, MotionEvent.ACTION_MOVE, 200, 100);
        touch(group, MotionEvent.ACTION_MOVE, 300, 100);
        touch(group, MotionEvent.ACTION_UP, 300, 100);
        assertTrue(group.getMoveDataCount() > 0);

        // The period popup: 5 minutes asks for 8/22 and shows 5-minute bars.
        click(a.findViewById(R.id.tv_show_periods));
        assertTrue(a.findViewById(R.id.tv_show_periods).isSelected());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView periods = popup.getContentView().findViewById(R.id.gv_time);
        // Grid position 2 is five minutes: the subtitle changes, 2 is stored, and once the data is
        // loaded the last two bars are 300,000 ms apart.
        periods.getAdapter().getView(2, null, periods).performClick();
        assertEquals("5分钟K线", text(a.getWindow().getDecorView(), R.id.tv_sub_title));
        assertEquals(2, SPUtil.getInt("common_kline_period", 9));
        TestSupport.idleUntil("5-minute bars", () -> {
            List<StockKLineData> l = bars(a);
            return l.size() > 1 && l.get(l.size() - 1).dateTime - l.get(l.size() - 2).dateTime == 5 * 60000;
        });
    }

    @Test
    public void job22QuoteTable() {
        KLineActivity a = open();
        click(a.findViewById(R.id.tv_tab_positions));
        // Polls until tv_new_price exists and is shown.
        TestSupport.idleUntil("the quote table", () -> a.findViewById(R.id.tv_new_price) != null
                && a.findViewById(R.id.tv_new_price).isShown());
        View root = a.getWindow().getDecorView();
        assertEquals("详细报价", text(root, R.id.tv_sub_title));
        // Table fields are compared with quote cells read through the presenter: 15 and 23 here,
        // then 5 and 25 for change and percent, and 20 for volume.
        assertEquals(a.kLinePresenter.getStockCellItemContent(15), text(root, R.id.tv_sale_price));
        assertEquals(a.kLinePresenter.getStockCellItemContent(23), text(root, R.id.tv_last_over_price));
        // A live push marks the volume red for 3 s; change/percent% keeps its form.
        TextView volume = a.findViewById(R.id.tv_make_count);
        int red = a.getResources().getColor(R.color.colorKLineRed);
        // Polls until a push turns the volume text colorKLineRed.
        TestSupport.idleUntil("a live volume", () -> volume.getCurrentTextColor() == red);
        assertEquals(a.kLinePresenter.getStockCellItemContent(5) + "/" + a.kLinePresenter.getStockCellItemContent(25) + "%",
                text(root, R.id.tv_up_down));
        assertEquals(a.kLinePresenter.getStockCellItemContent(20), volume.getText().toString());
        // Off the chart tab the drawing and period buttons are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_show_periods).getVisibility());
    }

    @Test
    public void job23DetailTab() {
        KLineActivity a = open();
        click(a.findViewById(R.id.tv_tab_detail));
        ListView list = a.findViewById(R.id.lv_detail);
        // Waits until the adapter holds 20 trades, with the newest at position 0.
        TestSupport.idleUntil("the trades", () -> list != null && list.getAdapter() != null && list.getAdapter().getCount() == 20);
        StockTickData newest = (StockTickData) list.getAdapter().getItem(0);
        StockTickData next = (StockTickData) list.getAdapter().getItem(1);
        assertTrue(newest.dateTime > next.dateTime);
        // Live trades come in on top.
        TestSupport.idleUntil("a live trade", () -> ((StockTickData) list.getAdapter().getItem(0)).dateTime > newest.dateTime);
        assertEquals(20, list.getAdapter().getCount());
    }

    @Test
    public void job24Menu() {
        KLineActivity a = open();
        View root = a.getWindow().getDecorView();
        click(a.findViewById(R.id.tv_menu));
        View menu = a.findViewById(R.id.fl_menu);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_indicator).getVisibility());

        // Each menu entry here starts an activity. started() takes the next started intent, so
        // each click is checked against its own intent in order.
        click(menu.findViewById(R.id.tv_my_select));
        assertEquals("OptionalStockActivity", started());
        click(menu.findViewById(R.id.tv_msg));
        assertEquals("MsgListActivity", started());
        click(menu.findViewById(R.id.tv_setting));
        assertEquals("SettingActivity", started());
        click(menu.findViewById(R.id.tv_contact_us));
        assertEquals("ContactUsActivity", started());

        click(menu.findViewById(R.id.tv_alert));
        // The alert entry opens a dialog rather than an activity.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();

        // The indicator dialog: KDJ (swing index 1) is stored and drawn.
        click(menu.findViewById(R.id.tv_indicator));
        Dialog indicator = ShadowDialog.getLatestDialog();
        GridView grid = indicator.findViewById(R.id.gv_indicator);
        // Grid position 6 stores swing indicator 1 and closes the dialog.
        grid.getAdapter().getView(6, null, grid).performClick();
        assertFalse(indicator.isShowing());
        assertEquals(1, SPUtil.getInt("common_swing_indicator", 0));

        click(menu.findViewById(R.id.tv_period));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Off the chart tab the menu hides indicator and period.
        click(a.findViewById(R.id.tv_tab_detail));
        assertEquals(View.GONE, menu.findViewById(R.id.tv_indicator).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_period).getVisibility());

        // An unread message shows the badge in the title and in the menu.
        assertEquals(View.GONE, a.findViewById(R.id.iv_new_msg).getVisibility());
        MsgInfo msg = new MsgInfo();
        msg.title = "提醒";
        new MsgTable().insert(msg);
        // After the looper is idled, both badges are shown for the new unread row.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_new_msg).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_new_msg).getVisibility());

        // Recreated from its saved state (after a rotation), the screen has its menu again.
        ActivityController<KLineActivity> turned = Robolectric.buildActivity(KLineActivity.class, a.getIntent()).setup();
        TestSupport.idleUntil("the chart tab", () -> turned.get().findViewById(R.id.tv_tab_kline).isSelected());
        turned.recreate();
        TestSupport.idleUntil("the chart tab again", () -> turned.get().findViewById(R.id.tv_tab_kline).isSelected());
        click(turned.get().findViewById(R.id.tv_menu));
        assertEquals(View.VISIBLE, turned.get().findViewById(R.id.fl_menu).findViewById(R.id.tv_indicator).getVisibility());
        turned.pause().stop().destroy();

        // Back closes the screen.
        click(a.findViewById(R.id.tv_left));
        assertTrue(a.isFinishing());
    }

    static String started() {
        // Fails the test when nothing was started; otherwise returns the part of the class name
        // after its last dot.
        Intent i = TestSupport.nextStartedActivity();
        assertNotNull(i);
        String name = i.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
