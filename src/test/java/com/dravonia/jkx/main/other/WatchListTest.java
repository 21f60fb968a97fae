/*
 * Drives the watch list opened from the menu: adding stocks by typing part of a code, opening a
 * row's K-line, and deleting chosen rows in a long-press selection mode. The list is backed by
 * comma-separated ids stored in SPUtil under remenber_optional, which tests preset before opening
 * and check after changes. openWatchList signs in, builds the activity and waits for a given row
 * count. waitRows and row wait until holders are bound before any view is read. select enters
 * selection mode, taps the rows whose names match and presses a bar button, asserting that the bar
 * is visible before and gone after.
 */
package com.dravonia.jkx.main.other;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.KLineActivity;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 and 15: the watch list from the right menu, adding by part of a code, deleting. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

    /** Signs in and opens the watch list from the menu; waits for its rows. */
    static ActivityController<OptionalStockActivity> openWatchList(final int rows) {
        signIn().findViewById(R.id.tv_my_select).performClick();
        ActivityController<OptionalStockActivity> c =
                Robolectric.buildActivity(OptionalStockActivity.class, nextStartedActivity()).setup();
        waitRows(c.get(), rows);
        return c;
    }

    static void waitRows(final OptionalStockActivity w, final int rows) {
        // The last row's holder must be bound as well, except with zero rows, where there is none
        // to wait for.
        idleUntil(rows + " rows", () -> w.rvStockName.getAdapter() != null
                && w.rvStockName.getAdapter().getItemCount() == rows
                && (rows == 0 || w.rvStockName.findViewHolderForAdapterPosition(rows - 1) != null));
    }

    static OptionalStockActivity.MarketNameViewHolder row(final OptionalStockActivity w, final int i) {
        idleUntil("row " + i, () -> w.rvStockName.findViewHolderForAdapterPosition(i) != null);
        return (OptionalStockActivity.MarketNameViewHolder) w.rvStockName.findViewHolderForAdapterPosition(i);
    }

    /** Long press, tap the rows named, then the bar's button. */
    static void select(OptionalStockActivity w, int button, String... names) {
        // A long press on row 0 enters selection mode and shows the delete bar.
        row(w, 0).llRoot.performLongClick();
        assertEquals(View.VISIBLE, w.rlDelete.getVisibility());
        // Rows are matched by their shown name, so each name given selects every row that shows
        // it.
        for (int i = 0; i < w.rvStockName.getAdapter().getItemCount(); i++)
            if (Arrays.asList(names).contains(row(w, i).tvCell.getText().toString())) row(w, i).llRoot.performClick();
        w.findViewById(button).performClick();
        assertEquals(View.GONE, w.rlDelete.getVisibility());
    }

    @Test
    public void addTwoByPartOfCodeThenBothShowLive() {
        ActivityController<OptionalStockActivity> watch = openWatchList(0);
        final OptionalStockActivity w = watch.get();
        assertEquals("名称", w.tvTypeName.getText().toString());

        // tv_right starts the add screen. The watch list is then paused and stopped by hand so
        // that it is later restarted and resumed like a covered activity.
        w.findViewById(R.id.tv_right).performClick();
        Intent intent = nextStartedActivity();
        watch.pause().stop();
        ActivityController<AddOptionalActivity> add = Robolectric.buildActivity(AddOptionalActivity.class, intent).setup();
        final AddOptionalActivity a = add.get();
        ((EditText) a.findViewById(R.id.et_code)).setText("XA");
        // 'XA' matches two codes, listed as XAU then XAG.
        idleUntil("two matches", () -> a.rvStock.getAdapter().getItemCount() == 2 && a.rvStock.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            AddOptionalActivity.StockViewHolder h = (AddOptionalActivity.StockViewHolder) a.rvStock.findViewHolderForAdapterPosition(i);
            assertEquals(i == 0 ? "XAU" : "XAG", h.tvCode.getText().toString());
            assertEquals("添加", h.tvAdd.getText().toString());
            // Tapping 添加 adds the stock, and its label turns to 删除 once the add is done.
            h.tvAdd.performClick();
        }
        idleUntil("both added", () -> "删除".equals(((AddOptionalActivity.StockViewHolder) a.rvStock
                .findViewHolderForAdapterPosition(1)).tvAdd.getText().toString()));
        // The two stocks are stored as ids 30 and 31, joined by a comma.
        assertEquals("30,31", SPUtil.getString("remenber_optional", ""));
        a.findViewById(R.id.tv_left).performClick();
        assertTrue(a.isFinishing());
        add.pause().stop().destroy();
        // Restarting and resuming the watch list makes it show the two stocks it did not list
        // before.
        watch.restart().resume();

        waitRows(w, 2);
        assertEquals("伦敦金", row(w, 0).tvCell.getText().toString());
        assertEquals("伦敦银", row(w, 1).tvCell.getText().toString());
        // Both trade all day: a push updates the time column, which shows HH:mm, not seconds.
        for (int i = 0; i < 2; i++) {
            // Cell 6 of the market row is the time column, and its tag holds the StockCellItem
            // that a push updates.
            final TextView time = ((OptionalStockActivity.MarketViewHolder) w.rvStockMarket.findViewHolderForAdapterPosition(i)).tvCells.get(6);
            // A timeMillis above zero means a push has reached this cell.
            idleUntil("a push", () -> ((StockCellItem) time.getTag()).timeMillis > 0);
            assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void secondTapOpensKLineLongPressDeletesOneThenAll() {
        SPUtil.setString("remenber_optional", "30,31");
        OptionalStockActivity w = openWatchList(2).get();
        // The first tap only selects the row; a second tap on the selected row opens the K-line
        // screen.
        row(w, 0).llRoot.performClick();
        assertTrue(row(w, 0).llRoot.isSelected());
        row(w, 0).llRoot.performClick();
        assertEquals(KLineActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        select(w, R.id.tv_delete, "伦敦金");
        waitRows(w, 1);
        assertEquals("伦敦银", row(w, 0).tvCell.getText().toString());
        // Cancel discards the selection, so the one remaining row stays.
        select(w, R.id.tv_cancel, "伦敦银");
        row(w, 0).llRoot.performLongClick();
        // The select-all button reads 全选 and switches to 全不选 once every row is selected.
        assertEquals("全选", w.tvSelectedAll.getText().toString());
        w.tvSelectedAll.performClick();
        assertEquals("全不选", w.tvSelectedAll.getText().toString());
        shadowOf(getMainLooper()).idle(); // the click guard lets the next click through
        w.findViewById(R.id.tv_delete).performClick();
        waitRows(w, 0);
        // Deleting every row leaves the stored value empty.
        assertEquals("", SPUtil.getString("remenber_optional", ""));
    }

    /** A selection lasts one delete or cancel. */
    @Test
    public void deleteTakesOnlyWhatWasChosen() {
        SPUtil.setString("remenber_optional", "30,31,32");
        OptionalStockActivity w = openWatchList(3).get();
        // Starting from 30,31,32, removing 伦敦银 and then 伦敦金 leaves only 32, the 美原油 row.
        select(w, R.id.tv_delete, "伦敦银");
        waitRows(w, 2);
        select(w, R.id.tv_delete, "伦敦金");
        waitRows(w, 1);
        assertEquals("32", SPUtil.getString("remenber_optional", ""));
        select(w, R.id.tv_cancel, "美原油");
        // No names are given: nothing stays selected after the earlier cancel, so delete removes
        // nothing and the stored value is still 32.
        select(w, R.id.tv_delete);
        assertEquals("32", SPUtil.getString("remenber_optional", ""));
    }
}
