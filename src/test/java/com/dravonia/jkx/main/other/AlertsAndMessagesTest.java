/*
 * Exercises price alerts and push messages through a signed-in app. An alert is set from the
 * K-line menu, then shown, changed and cleared in the alert list. Push broadcasts are sent to the
 * app to check what is stored, the unread badges, the order of the message list and the detail
 * opened from a notification. The push helper delivers one broadcast and idles the main looper, so
 * receivers and UI updates have run before the next assertion. The message helper sends a message
 * and a notification with the same id, which is the pair that produces a stored row. The row
 * helper returns null when no row has the stock name, so waits can check both that a row appears
 * and that it is removed.
 */
package com.dravonia.jkx.main.other;

import static com.dravonia.jkx.TestSupport.click;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.launch;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.signIn;
import static com.dravonia.jkx.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.home.MainActivity;
import com.dravonia.jkx.main.kline.KLineActivity;
import com.dravonia.jkx.main.other.bean.MsgInfo;
import com.dravonia.jkx.main.other.presenter.AlertPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Price alerts, push messages and the message list, against the stub quote server. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndMessagesTest {

    @Test
    public void alertIsSetFromTheKLineMenuListedChangedAndClearedFromTheList() {
        MainActivity main = signIn();
        RecyclerView names = main.findViewById(R.id.rv_stock_name);
        // At least two rows must be shown before row 1 can be used.
        idleUntil("the market list", () -> names.getChildCount() > 1);
        // Two taps are needed here; the K-line activity is launched from what the second one
        // started.
        click(names.getChildAt(1));
        click(names.getChildAt(1));
        KLineActivity kline = launch(KLineActivity.class, nextStartedActivity());
        click(kline.findViewById(R.id.tv_menu));
        click(kline.findViewById(R.id.tv_alert));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's fields are read only after AlertPresenter has fetched the user's existing
        // alerts into alertInfos.
        idleUntil("the user's alerts", () -> AlertPresenter.getInstance().alertInfos != null);
        // The stock name is the second '-'-separated part of the dialog title, and it is later
        // used to find the stock's row in the alert list.
        String name = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().split("-")[1];
        EditText above = dialog.findViewById(R.id.et_alert_1);
        assertTrue("price above is prefilled from the quote", above.getText().length() > 0);
        // Only the price-above field is set; the empty price-below field is shown in the list as
        // '--'.
        above.setText("99999");
        click(dialog.findViewById(R.id.tv_confirm));
        idleUntil("添加成功", () -> "添加成功".equals(toast()));

        click(main.findViewById(R.id.ib_menu));
        click(main.findViewById(R.id.tv_alert_list));
        AlertListActivity list = launch(AlertListActivity.class, nextStartedActivity());
        idleUntil("the alert of " + name, () -> row(list, name) != null);
        assertEquals("价格高于 99999", text(row(list, name), R.id.tv_price_top));
        assertEquals("价格低于 --", text(row(list, name), R.id.tv_price_bottom));

        click(row(list, name));
        dialog = ShadowDialog.getLatestDialog();
        // Tapping a row reopens the dialog prefilled with the stored values. et_alert_3, set next,
        // is the volume-above field, as the row text checked after the update shows.
        assertEquals("99999", ((EditText) dialog.findViewById(R.id.et_alert_1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_alert_3)).setText("500");
        click(dialog.findViewById(R.id.tv_confirm));
        idleUntil("修改成功", () -> "修改成功".equals(toast()));
        assertEquals("成交量高于 500", text(row(list, name), R.id.tv_volume_top));

        click(row(list, name));
        dialog = ShadowDialog.getLatestDialog();
        // Clearing all four fields and confirming removes the stock's alert entirely, so its row
        // disappears rather than showing '--' everywhere.
        for (int clear : new int[]{R.id.ib_alert_1, R.id.ib_alert_2, R.id.ib_alert_3, R.id.ib_alert_4}) {
            click(dialog.findViewById(clear));
        }
        click(dialog.findViewById(R.id.tv_confirm));
        idleUntil("the stock to leave the list", () -> row(list, name) == null);
    }

    @Test
    public void aPushWithItsNotificationIsStoredBadgedAndOpenedFromTheNotification() {
        MainActivity main = signIn();
        // Each screen part has its own iv_new_msg badge, so the id is looked up under a specific
        // container to get the right one.
        View homeBadge = main.findViewById(R.id.fl_main).findViewById(R.id.iv_new_msg);
        View menuBadge = main.findViewById(R.id.fl_menu).findViewById(R.id.iv_new_msg);
        assertEquals(View.GONE, homeBadge.getVisibility());

        // A message with no matching notification raises no badge; the notification with the same
        // id does.
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "p1", "cn.jpush.android.MESSAGE", "沪铜突破八万");
        assertEquals(View.GONE, homeBadge.getVisibility());
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "p1", "cn.jpush.android.ALERT", "价格预警");
        assertEquals(View.VISIBLE, homeBadge.getVisibility());
        assertEquals(View.VISIBLE, menuBadge.getVisibility());
        RecyclerView names = main.findViewById(R.id.rv_stock_name);
        idleUntil("the market list", () -> names.getChildCount() > 0);
        click(names.getChildAt(0));
        click(names.getChildAt(0));
        KLineActivity kline = launch(KLineActivity.class, nextStartedActivity());
        View klineBadge = kline.findViewById(R.id.ll_title).findViewById(R.id.iv_new_msg);
        View klineMenuBadge = kline.findViewById(R.id.fl_menu).findViewById(R.id.iv_new_msg);
        // The K-line screen, opened after the push, shows both of its badges as well.
        assertEquals(View.VISIBLE, klineBadge.getVisibility());
        assertEquals(View.VISIBLE, klineMenuBadge.getVisibility());

        // Opening the notification starts the detail for the stored record p1. Its title is key3
        // of the extra JSON, its text is the message body and its type is the JSON type. Reading
        // it clears every badge, including those on the K-line screen.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "p1", null, null);
        MsgDetailActivity detail = launch(MsgDetailActivity.class, nextStartedActivity());
        assertEquals("沪铜预警", text(detail, R.id.tv_news_title));
        assertEquals("沪铜突破八万", text(detail, R.id.tv_news_detail));
        assertEquals("预警", text(detail, R.id.tv_type));
        assertTrue(text(detail, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        for (View badge : new View[]{homeBadge, menuBadge, klineBadge, klineMenuBadge}) {
            assertEquals(View.GONE, badge.getVisibility());
        }
    }

    @Test
    public void messageListShowsNewestFirstAndARowOpensTheDetailAndMarksItRead() throws Exception {
        MainActivity main = signIn();
        message("m1", "第一条");
        // The sleep gives the second message a later timestamp, so the newest-first order can be
        // checked.
        Thread.sleep(5);
        message("m2", "第二条");
        click(main.findViewById(R.id.ib_menu));
        click(main.findViewById(R.id.tv_msg));
        MsgListActivity list = launch(MsgListActivity.class, nextStartedActivity());
        RecyclerView rows = list.findViewById(R.id.rv_msg);
        idleUntil("two rows", () -> rows.getChildCount() == 2);
        // Newest first: m2 is on top and still marked unread.
        assertEquals("第二条", text(rows.getChildAt(0), R.id.tv_msg_title));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_unread).getVisibility());

        click(rows.getChildAt(0));
        // The row hands its MsgInfo to the detail as a serializable extra.
        Intent toDetail = nextStartedActivity();
        assertEquals("第二条", ((MsgInfo) toDetail.getSerializableExtra("msg_info")).title);
        launch(MsgDetailActivity.class, toDetail);
        // Opening one of two unread messages leaves one unread, so the home badge stays visible.
        assertEquals(1, new MsgTable().getUnreadMsgCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main).findViewById(R.id.iv_new_msg).getVisibility());

        // The unread marks change only after the list is paused and resumed. The list's controller
        // is taken from its shadow because launch returned only the activity.
        ActivityController<?> shown = ReflectionHelpers.getField(shadowOf(list), "controller");
        shown.pause().resume();
        // Idling runs the reload before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tv_unread).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.tv_unread).getVisibility());
    }

    @Test
    public void aNotificationAloneIsNotKeptAndOpeningItOpensNoStoredRow() {
        signIn();
        // A notification with no matching message stores no record.
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "e1", "cn.jpush.android.ALERT", "只有通知");
        assertTrue(new MsgTable().getRecords().isEmpty());

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "e1", null, null);
        MsgDetailActivity detail = launch(MsgDetailActivity.class, nextStartedActivity());
        // Opening it still starts the detail, but with empty text because no stored row exists.
        assertEquals("", text(detail, R.id.tv_news_detail));
    }

    /** A push broadcast as the JPush service sends it to the receiver the manifest declares. */
    private static void push(String action, String msgId, String key, String value) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package and a category equal to the package name are set so the broadcast matches
        // the app's own receiver.
        Intent intent = new Intent(action).setPackage(pkg).addCategory(pkg);
        intent.putExtra("cn.jpush.android.MSG_ID", msgId);
        // Every push carries the same extra JSON, whose type and key3 become the stored type and
        // title.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"预警\",\"key1\":\"1\",\"key2\":\"80000\",\"key3\":\"沪铜预警\"}");
        // A null key sends a broadcast with no message or alert text, as the NOTIFICATION_OPENED
        // calls do.
        if (key != null) {
            intent.putExtra(key, value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // sendBroadcast only queues the broadcast; idling the main looper runs the receiver before
        // push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void message(String msgId, String title) {
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", msgId, "cn.jpush.android.MESSAGE", "内容");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", msgId, "cn.jpush.android.ALERT", title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view covers the activity's whole window.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Only laid-out children are searched, so a row that is not laid out counts as absent.
     */
    private static View row(AlertListActivity list, String stockName) {
        RecyclerView rows = list.findViewById(R.id.rv_alert);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (stockName.equals(text(rows.getChildAt(i), R.id.tv_stock_name))) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }
}
