/*
 * Robolectric tests of line drawing on the K-line chart. The screen tests reach the chart through
 * the signed-in market list, pick tools from the ll_draw_setting toolbar and its popup panels, and
 * tap or drag at points given as fractions of the chart view's size. Results are checked in two
 * places: the rows DrawLineTable returns for the open stock, and the drawLineInfos list the view
 * holds, which is read by reflection. The main activity is kept in a field, so a second openChart
 * call reuses the sign-in. touch keeps the current gesture's down time in downAt, so a MOVE or UP
 * must follow a DOWN. The last test works on the table alone, with no screen.
 */
package com.dravonia.jkx.main.kline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.TestSupport;
import com.dravonia.jkx.database.DrawLineTable;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.view.KLineView;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drawing lines on the K-line chart (job 20): from tv_draw_line on the chart tab, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawLineTest {
    /**
     * Kept across openChart calls, so reopening the chart after closing it signs in only once.
     */
    MainActivity main;
    KLineActivity k;
    KLineView kv;
    /**
     * Down time of the gesture in progress. touch sets it on ACTION_DOWN and reuses it for every
     * later event, so MOVE and UP belong to the same gesture.
     */
    long downAt;

    /** Signs in, opens the first stock of the market list and turns drawing on. */
    void openChart() {
        if (main == null) main = TestSupport.signIn();
        RecyclerView[] names = new RecyclerView[1];
        idleUntil("market rows", () -> (names[0] = main.findViewById(R.id.rv_stock_name)) != null && names[0].getChildCount() > 0);
        // The market row is clicked twice, with the looper drained in between. The last started
        // intent is taken and launched as KLineActivity only after the second click.
        names[0].getChildAt(0).findViewById(R.id.ll_root).performClick();
        shadowOf(getMainLooper()).idle();
        names[0].getChildAt(0).findViewById(R.id.ll_root).performClick();
        k = TestSupport.launch(KLineActivity.class, TestSupport.nextStartedActivity());
        // The wait needs a laid-out view with its bar list set, because touch scales fractions by
        // the view's width and height.
        idleUntil("day bars", () -> (kv = k.findViewById(R.id.k_line_view)) != null && kv.getWidth() > 0
                && ReflectionHelpers.getField(kv, "kLineDataList") != null);
        // tv_draw_line turns drawing on; the tests then work through the ll_draw_setting toolbar
        // that item() reads.
        k.findViewById(R.id.tv_draw_line).performClick();
        shadowOf(getMainLooper()).idle();
    }

    String stockId() {
        // Reads the activity's private quote by reflection; the table is queried with this stock
        // code id.
        return ((StockQuoteItem) ReflectionHelpers.getField(k, "stockQuoteItem")).stockCodeId;
    }

    List<DrawLineInfo> saved() {
        // Runs a fresh query on each call, so it reflects whatever the screen has written so far.
        // The table also filters by the signed-in user and the stored period, as the last test
        // shows.
        return new DrawLineTable().getRecordsByStockId(stockId());
    }

    List<DrawLineInfo> shown() {
        // These are the view's in-memory lines, which can differ from saved() while a drag is
        // still in progress.
        return ReflectionHelpers.getField(kv, "drawLineInfos");
    }

    View item(int i) {
        // Toolbar children by position, as the panels they open in these tests show: 0 style, 1
        // colour, 2 stroke, 3 line type, 4 text and ratios, 5 lock and delete.
        return ((LinearLayout) k.findViewById(R.id.ll_draw_setting)).getChildAt(i);
    }

    /** Taps toolbar item i and gives the panel its popup shows. */
    ViewGroup panel(int i, int panelId) {
        item(i).performClick();
        shadowOf(getMainLooper()).idle();
        // Only the most recent popup is searched, so the item must open one; the panel id picks
        // the group inside it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(panelId);
    }

    void touch(int action, float fx, float fy) {
        int[] at = new int[2];
        // Fractions become window coordinates and the event goes to the decor view, so it passes
        // the normal touch routing. Example: a view at (0, 200) in the window, 400 by 300 px, with
        // fx 0.5 and fy 0.5 gets the point (200, 350).
        kv.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downAt = now;
        MotionEvent e = MotionEvent.obtain(downAt, now, action, at[0] + fx * kv.getWidth(), at[1] + fy * kv.getHeight(), 0);
        k.getWindow().getDecorView().dispatchTouchEvent(e);
        // Draining the looper after each event lets posted work finish before the test looks at
        // the table or the view.
        shadowOf(getMainLooper()).idle();
    }

    void tap(float fx, float fy) {
        // Down, then up at the same spot, with no move between them.
        touch(MotionEvent.ACTION_DOWN, fx, fy);
        touch(MotionEvent.ACTION_UP, fx, fy);
    }

    void newLine(int style, float[]... dots) {
        // The style panel's child index is the style the line is saved with. Each dot is one tap,
        // so a style given fewer points than it needs stays unfinished.
        panel(0, R.id.ll_draw_setting_style).getChildAt(style).performClick();
        for (float[] d : dots) tap(d[0], d[1]);
    }

    /** The price in the label that starts with prefix, among the texts the view draws. */
    static float label(View v, String prefix) {
        List<String> texts = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText(String, float, float, Paint)
        // and still draws everything else onto a throwaway bitmap. Texts drawn through other
        // drawText overloads are not recorded.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
        });
        // The first recorded text with the prefix wins: for prefix "0.5  " and text "0.5  12.34"
        // the result is 12.34. Float.parseFloat expects a point as the decimal separator, whatever
        // the default locale is.
        for (String t : texts) if (t.startsWith(prefix)) return Float.parseFloat(t.substring(prefix.length()));
        throw new AssertionError("no label " + prefix + " in " + texts);
    }

    @Test public void eachStyleIsDrawnSavedAndShownAgainForThisPeriodOnly() {
        openChart();
        // With no line selected, only the style item is enabled.
        assertTrue(item(0).isEnabled());
        for (int i = 1; i < 6; i++) assertFalse(item(i).isEnabled());

        newLine(0, new float[]{0.5f, 0.5f});
        newLine(1, new float[]{0.2f, 0.7f}, new float[]{0.6f, 0.3f});
        newLine(2, new float[]{0.2f, 0.8f}, new float[]{0.6f, 0.6f}, new float[]{0.4f, 0.3f});
        newLine(3, new float[]{0.1f, 0.2f}, new float[]{0.3f, 0.4f});
        // Style 3 has only two points so far, fewer than it needs, so its confirm bar stays up.
        LinearLayout confirm = k.findViewById(R.id.ll_draw_setting_confirm);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        newLine(3, new float[]{0.1f, 0.2f}, new float[]{0.3f, 0.4f});
        assertEquals("a broken line started again keeps its bar", View.VISIBLE, confirm.getVisibility());
        // Child 1 of the bar confirms. With two points it only raises the toast asking for at
        // least three points and keeps the bar.
        confirm.getChildAt(1).performClick();
        assertEquals("请至少选择3个点", toast());
        assertEquals(View.VISIBLE, confirm.getVisibility());
        // A third tap adds a point, and confirming then closes the bar.
        tap(0.5f, 0.2f);
        confirm.getChildAt(1).performClick();
        assertEquals(View.GONE, confirm.getVisibility());
        newLine(4, new float[]{0.7f, 0.9f}, new float[]{0.9f, 0.1f});

        List<DrawLineInfo> lines = saved();
        assertEquals(5, lines.size());
        // Expected points for styles 0 to 4. Since exactly five rows are found, the first
        // unfinished style 3 attempt left no extra row.
        int[] dots = {1, 2, 3, 3, 2};
        for (int s = 0; s < 5; s++) {
            assertEquals(s, lines.get(s).lineStyle);
            assertEquals(dots[s], lines.get(s).dots.size());
        }
        // The ratio line carries five ratios.
        assertEquals(5, lines.get(4).proportions.size());
        // The style panel opens with the selected line's style marked.
        assertTrue(panel(0, R.id.ll_draw_setting_style).getChildAt(4).isSelected());
        TestSupport.png(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "draw_popup_style");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        TestSupport.png(k.getWindow().getDecorView(), "draw_lines");

        // tv_left closes the chart; reopening must load the five lines from the table back into
        // the view.
        k.findViewById(R.id.tv_left).performClick();
        openChart();
        assertEquals(5, shown().size());

        k.findViewById(R.id.tv_show_periods).performClick();
        GridView periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_time);
        // Choosing the period at adapter position 4 stores 4. Lines are kept per period, so both
        // the view and saved() are empty for the new period.
        periods.getAdapter().getView(4, null, periods).performClick();
        idleUntil("5-minute bars without the day chart's lines", () -> shown().isEmpty());
        assertEquals(4, SPUtil.getInt("common_kline_period", 9));
        assertTrue(saved().isEmpty());
    }

    @Test public void colourStrokeTypeTextAndRatiosChangeTheSelectedLineAndBecomeDefaults() {
        openChart();
        // A fresh ratio line stays selected after its last point, which enables every toolbar
        // item.
        newLine(4, new float[]{0.3f, 0.8f}, new float[]{0.7f, 0.2f});
        for (int i = 1; i < 6; i++) assertTrue(item(i).isEnabled());

        ViewGroup colours = panel(1, R.id.ll_draw_setting_color);
        // There are eight colour swatches, and the first is selected by default.
        assertEquals(8, colours.getChildCount());
        assertTrue(colours.getChildAt(0).isSelected());
        TestSupport.png(colours.getRootView(), "draw_popup_color");
        // The colour item stays selected while its popup is open and is cleared once a swatch is
        // picked.
        assertTrue(item(1).isSelected());
        colours.getChildAt(5).performClick();
        assertFalse(item(1).isSelected());
        ViewGroup strokes = panel(2, R.id.ll_draw_setting_stroke);
        // There is one stroke choice for each entry of the draw_line_stroke array.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.draw_line_stroke).length, strokes.getChildCount());
        strokes.getChildAt(3).performClick();
        ViewGroup types = panel(3, R.id.ll_draw_setting_type);
        assertEquals("线段", ((TextView) types.getChildAt(2)).getText().toString());
        // Type 2 is the one labelled segment; picking it stores lineType 2.
        types.getChildAt(2).performClick();

        ViewGroup set = panel(4, R.id.ll_draw_setting_set);
        // For a ratio line the text panel shows the ratio group, with tv_hint as the text position
        // and all five ratio toggles on.
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_proportion).getVisibility());
        assertTrue(set.findViewById(R.id.tv_hint).isSelected());
        for (int id : new int[]{R.id.tv_pro_1, R.id.tv_pro_2, R.id.tv_pro_3, R.id.tv_pro_4, R.id.tv_pro_5})
            assertTrue(set.findViewById(id).isSelected());
        // tv_right_show takes the text position over from tv_hint and is saved as textAt 2;
        // tv_pro_1 then turns the first ratio off.
        set.findViewById(R.id.tv_right_show).performClick();
        assertTrue(set.findViewById(R.id.tv_right_show).isSelected() && !set.findViewById(R.id.tv_hint).isSelected());
        set.findViewById(R.id.tv_pro_1).performClick();
        ((TextView) set.findViewById(R.id.et_pro_2)).setText("0.5");
        // An emptied ratio field sends nothing until it holds a number again.
        ((TextView) set.findViewById(R.id.et_pro_4)).setText("");
        // The earlier 0.618 is still stored while the field is empty.
        assertEquals(0.618f, saved().get(0).proportions.get(3).proportion, 1e-6);
        ((TextView) set.findViewById(R.id.et_pro_4)).setText("0.618");
        ((TextView) set.findViewById(R.id.et_pro_5)).setText("0.111"); // stored as a float's text, 1.1110001
        // After ib_pro_3 is clicked, the third ratio reads 0 below.
        set.findViewById(R.id.ib_pro_3).performClick();

        // Every choice above was written to the table with no separate save step, since saved()
        // queries it afresh.
        DrawLineInfo line = saved().get(0);
        assertEquals(5, line.lineColor);
        assertEquals(3, line.lineStroke);
        assertEquals(2, line.lineType);
        assertEquals(2, line.textAt);
        assertFalse(line.proportions.get(0).isSelected);
        assertEquals(0.5f, line.proportions.get(1).proportion, 1e-6);
        assertEquals(0f, line.proportions.get(2).proportion, 1e-6);
        assertTrue(line.proportions.get(3).isSelected);
        assertEquals("0.191,1.5,1.0,1.618,1.1110001", SPUtil.getString("common_draw_line_proportion", ""));
        TestSupport.png(set.getRootView(), "draw_popup_set");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Each ratio is labelled with its price between the two points, on the chart and in the
        // magnifier while a point is dragged.
        assertEquals((line.dots.get(0).price + line.dots.get(1).price) / 2, label(kv, "0.5  "), 0.02);
        // The drag starts on the first point at (0.3, 0.8). shown() is read rather than saved()
        // because it holds the dots as they are during the drag.
        touch(MotionEvent.ACTION_DOWN, 0.3f, 0.8f);
        touch(MotionEvent.ACTION_MOVE, 0.4f, 0.7f);
        touch(MotionEvent.ACTION_MOVE, 0.45f, 0.65f);
        View magnifier = k.findViewById(R.id.kbv_magnifying);
        DrawLineInfo dragged = shown().get(0);
        assertEquals((dragged.dots.get(0).price + dragged.dots.get(1).price) / 2, label(magnifier, "0.5  "), 0.02);
        touch(MotionEvent.ACTION_UP, 0.45f, 0.65f);

        // A new horizontal line takes the choices as defaults; its text panel has no ratios and
        // shows the text position already chosen.
        newLine(0, new float[]{0.5f, 0.4f});
        // The second saved row is the horizontal line, and the ratio line's choices became its
        // defaults.
        DrawLineInfo flat = saved().get(1);
        assertEquals(5, flat.lineColor);
        assertEquals(3, flat.lineStroke);
        assertEquals(2, flat.textAt);
        // Line type does not apply to a horizontal line, so that item is disabled.
        assertFalse(item(3).isEnabled());
        set = panel(4, R.id.ll_draw_setting_set);
        assertEquals(View.GONE, set.findViewById(R.id.ll_proportion).getVisibility());
        assertTrue(set.findViewById(R.id.tv_right_show).isSelected());
        // and a new ratio line its ratios
        newLine(4, new float[]{0.2f, 0.6f}, new float[]{0.6f, 0.3f});
        // The 0.111 typed into the fifth ratio field becomes the default for the new ratio line.
        assertEquals(0.111f, saved().get(2).proportions.get(4).proportion, 1e-6);
    }

    @Test public void lockUnlockDeletePointAndDeleteLine() {
        openChart();
        // A broken line with four points, confirmed at once.
        newLine(3, new float[]{0.1f, 0.2f}, new float[]{0.3f, 0.6f}, new float[]{0.5f, 0.3f}, new float[]{0.7f, 0.7f});
        ((LinearLayout) k.findViewById(R.id.ll_draw_setting_confirm)).getChildAt(1).performClick();
        assertTrue(item(5).isEnabled());

        ViewGroup more = panel(5, R.id.ll_draw_setting_more);
        // Panel children: 0 lock or unlock, 1 delete a point, 2 delete the line.
        assertEquals("锁定", ((TextView) more.getChildAt(0)).getText().toString());
        assertTrue(more.getChildAt(1).isEnabled());
        more.getChildAt(1).performClick();
        // Deleting a point leaves three, and with three points left the delete-point item is
        // disabled.
        assertEquals(3, saved().get(0).dots.size());
        more = panel(5, R.id.ll_draw_setting_more);
        assertFalse(more.getChildAt(1).isEnabled());
        more.getChildAt(0).performClick();
        // The lock is saved, and the item then reads unlock and is selected.
        assertTrue(saved().get(0).isLock);
        more = panel(5, R.id.ll_draw_setting_more);
        assertEquals("解锁", ((TextView) more.getChildAt(0)).getText().toString());
        assertTrue(more.getChildAt(0).isSelected());
        TestSupport.png(more.getRootView(), "draw_popup_more");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // A locked line does not move when its point is dragged.
        long time = saved().get(0).dots.get(1).time;
        // The drag starts on the second point, at (0.3, 0.6).
        touch(MotionEvent.ACTION_DOWN, 0.3f, 0.6f);
        touch(MotionEvent.ACTION_MOVE, 0.45f, 0.4f);
        touch(MotionEvent.ACTION_MOVE, 0.5f, 0.35f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.35f);
        // The unchanged time shows that the locked point did not move.
        assertEquals(time, saved().get(0).dots.get(1).time);

        panel(5, R.id.ll_draw_setting_more).getChildAt(0).performClick();
        assertFalse(saved().get(0).isLock);
        // After unlocking, deleting the line empties both the table and the view and leaves only
        // the style item enabled.
        panel(5, R.id.ll_draw_setting_more).getChildAt(2).performClick();
        assertTrue(saved().isEmpty());
        assertTrue(shown().isEmpty());
        for (int i = 1; i < 6; i++) assertFalse(item(i).isEnabled());

        // A broken line left unfinished for another style takes its confirm bar with it.
        newLine(3, new float[]{0.1f, 0.2f});
        newLine(0, new float[]{0.5f, 0.5f});
        assertEquals(View.GONE, k.findViewById(R.id.ll_draw_setting_confirm).getVisibility());
    }

    @Test public void draggingAPointShowsTheMagnifierAndSavesTheMove() {
        openChart();
        newLine(1, new float[]{0.2f, 0.7f}, new float[]{0.6f, 0.3f});
        // Before and after are both read from the table, so the move must be saved by the time
        // ACTION_UP has been handled.
        DrawLineInfo.LineDot before = saved().get(0).dots.get(0);
        View magnifier = k.findViewById(R.id.kbv_magnifying);
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0.7f);
        touch(MotionEvent.ACTION_MOVE, 0.3f, 0.6f);
        touch(MotionEvent.ACTION_MOVE, 0.35f, 0.5f);
        // The magnifier is shown only while dragging and is hidden on release.
        assertEquals(View.VISIBLE, magnifier.getVisibility());
        TestSupport.png(k.getWindow().getDecorView(), "draw_magnifier");
        touch(MotionEvent.ACTION_UP, 0.35f, 0.5f);
        assertEquals(View.GONE, magnifier.getVisibility());
        DrawLineInfo.LineDot after = saved().get(0).dots.get(0);
        // The point moved right and up on screen, so its time grows and its price rises.
        assertTrue(after.time > before.time);
        assertTrue(after.price > before.price);
    }

    /** Which tap picks a line: its body within reach, limited to the ray's or segment's extent, or a ratio line's price band. */
    @Test public void tapsPickLinesByTheirShapeAndType() {
        // Set before the chart opens, so every step below runs under it.
        Locale.setDefault(Locale.GERMANY); // decimals written with a comma
        openChart();
        // Both points satisfy fx + fy = 0.9, and so do the taps at (0.8, 0.1), (0.1, 0.8) and
        // (0.4, 0.5), so they lie on the line; (0.5, 0.9) gives 1.4 and lies off it. An enabled
        // item(1) stands for a selected line.
        newLine(1, new float[]{0.2f, 0.7f}, new float[]{0.6f, 0.3f});
        tap(0.5f, 0.9f);
        assertFalse("away from the line", item(1).isEnabled());
        tap(0.8f, 0.1f);
        assertTrue("on the full line beyond its points", item(1).isEnabled());
        // Type 1 cuts the line at its first point: (0.1, 0.8) lies behind it and (0.8, 0.1) ahead
        // of it.
        panel(3, R.id.ll_draw_setting_type).getChildAt(1).performClick();
        tap(0.1f, 0.8f);
        assertFalse("behind the ray's start", item(1).isEnabled());
        tap(0.8f, 0.1f);
        assertTrue("ahead on the ray", item(1).isEnabled());
        // Type 2 keeps only the part between the points: x 0.4 lies between 0.2 and 0.6, and x 0.8
        // lies outside.
        panel(3, R.id.ll_draw_setting_type).getChildAt(2).performClick();
        tap(0.8f, 0.1f);
        assertFalse("past the segment's end", item(1).isEnabled());
        tap(0.4f, 0.5f);
        assertTrue("between the segment's points", item(1).isEnabled());

        panel(3, R.id.ll_draw_setting_type).getChildAt(0).performClick();
        // The ratio line spans fy 0.02 to 0.12 near the top right. (0.05, 0.07) falls inside that
        // band far to the left of its points, while (0.9, 0.6) lies well below it.
        newLine(4, new float[]{0.7f, 0.02f}, new float[]{0.9f, 0.12f});
        tap(0.9f, 0.6f);
        assertFalse(item(1).isEnabled());
        tap(0.05f, 0.07f);
        assertTrue("inside the ratio band, far from its points", item(4).isEnabled());
    }

    @Test public void savedLinesBelongToOneUserStockAndPeriod() {
        // The table reads the current user from this preference.
        SPUtil.setString("user_name", "13800000001");
        DrawLineTable table = new DrawLineTable();
        DrawLineInfo line = DrawLineInfo.createNewInstance("999", 1);
        line.dots.add(new DrawLineInfo.LineDot(1000L, 5f, true));
        line.dots.add(new DrawLineInfo.LineDot(2000L, 6f, true));
        // insert returns the new row id, which update needs to find the row.
        line._id = (int) table.insert(line);
        line.lineColor = 4;
        assertEquals(1, table.update(line));

        List<DrawLineInfo> back = table.getRecordsByStockId("999");
        assertEquals(1, back.size());
        assertEquals(line._id, back.get(0)._id);
        assertEquals(4, back.get(0).lineColor);
        // The points were stored active but come back inactive.
        assertFalse("points come back inactive", back.get(0).dots.get(1).isActive);
        assertTrue(table.getRecordsByStockId("998").isEmpty());
        // Another stored period hides the row, while 9, the default passed to getInt, returns the
        // same row as the unset period.
        SPUtil.setInt("common_kline_period", 4);
        assertTrue(table.getRecordsByStockId("999").isEmpty());
        SPUtil.setInt("common_kline_period", 9);
        assertEquals("the unset period is the day chart's", 1, table.getRecordsByStockId("999").size());
        // Another user sees none of the first user's lines.
        SPUtil.setString("user_name", "13800000002");
        assertTrue(table.getRecordsByStockId("999").isEmpty());
    }
}
