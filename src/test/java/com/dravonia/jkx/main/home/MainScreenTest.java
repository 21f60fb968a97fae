/*
 * Robolectric tests of the main screen after signIn(), reading fragments' public views: the
 * drawer's header tabs and labels, the home fragment's pad tabs, the RtMarketFragment pages with
 * header row, name and quote lists, the right menu and back handling. Each test waits on view
 * state through idleUntil; drawer() runs the DrawerLayout's scroll step before reading it, and
 * page() picks the first child RtMarketFragment of the home fragment that matches a predicate.
 * Cells are found through their StockCellItem tags, whose cell id, content and push time the
 * colour checks compare with ColorManager. Two tests read private fields through ReflectionHelpers
 * to count ServerConfig listeners and MarketPresenter requests.
 */
package com.dravonia.jkx.main.home;

import static android.os.Looper.getMainLooper;
import static com.dravonia.jkx.TestSupport.PHONE;
import static com.dravonia.jkx.TestSupport.exitStatus;
import static com.dravonia.jkx.TestSupport.idleUntil;
import static com.dravonia.jkx.TestSupport.nextStartedActivity;
import static com.dravonia.jkx.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.login.ContactUsActivity;
import com.dravonia.jkx.main.home.presenter.MarketPresenter;
import com.dravonia.jkx.main.kline.KLineActivity;
import com.dravonia.jkx.main.other.AlertListActivity;
import com.dravonia.jkx.main.other.MsgListActivity;
import com.dravonia.jkx.main.other.OptionalStockActivity;
import com.dravonia.jkx.main.other.SettingActivity;
import com.dravonia.jkx.server.color.ColorManager;
import com.dravonia.jkx.server.serverconfig.ServerConfig;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen after sign-in, against the stub server: drawer, pads, live list, menu, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Index of the colour a pushed cell shows while highlighted.
     */
    private static final int MODIFY = ColorManager.QuoteModifyColorIndex;

    /** Job 9: header tabs by page right, a label grid; a label with right loads its pads, another tab its labels. */
    @Test
    public void drawerChoosesLabel() {
        MainActivity main = signIn();
        HomeFragment home = main.homeFragment;
        NavigationFragment nav = main.navigationFragment;
        // The first label is shown on its own right after sign-in.
        idleUntil("the first label", () -> "上海期货".equals(home.tvTitle.getText().toString()));
        home.ibNavigation.performClick();
        idleUntil("the drawer", () -> drawer(main, GravityCompat.START, true));
        // The header tabs come in this order, and only these two.
        assertEquals(Arrays.asList("国内期货", "国际市场"), Arrays.asList(nav.tlTab.getTabAt(0).getText().toString(),
                nav.tlTab.getTabAt(1).getText().toString()));
        assertEquals(2, nav.tlTab.getTabCount()); // 9 金融期货 needs a page right the user lacks
        assertEquals(Arrays.asList("上海期货", "大连商品", "郑州商品", "财经资讯", "中金所", "联系我们"), texts(nav.rvMenu));

        // Choosing a label replaces the pads with its single pad, fills its list and shows the
        // news button.
        click(nav.rvMenu, "大连商品");
        idleUntil("the label's pads", () -> home.tlLabel.getTabCount() == 1 && page(main, f -> rows(f) > 0) != null);
        assertEquals("大连商品", home.tvTitle.getText().toString());
        assertEquals("大商所", home.tlLabel.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, home.ibNews.getVisibility());
        // The drawer closes by itself after the choice.
        idleUntil("the drawer to close", () -> drawer(main, GravityCompat.START, false));

        home.ibNavigation.performClick();
        idleUntil("the drawer", () -> drawer(main, GravityCompat.START, true));
        // Switching header tab only reloads the label list; the title keeps the last chosen label
        // until a label is tapped.
        nav.tlTab.getTabAt(1).select();
        idleUntil("the other tab's labels", () -> texts(nav.rvMenu).equals(Arrays.asList("国际行情", "财经资讯")));
        assertTrue("the drawer stays open for the choice", drawer(main, GravityCompat.START, true));
        assertEquals("大连商品", home.tvTitle.getText().toString());
        click(nav.rvMenu, "国际行情");
        // That label's page has four rows.
        idleUntil("its pads", () -> "国际行情".equals(home.tvTitle.getText().toString()) && page(main, f -> rows(f) == 4) != null);
    }

    /** Job 10: rows from 3/1, a 3/6 push shows for 3 s, one tap selects a row, a second opens its K-line. */
    @Test
    public void liveMarketList() {
        MainActivity main = signIn();
        RtMarketFragment list = allDayPage(main);
        assertEquals("名称", list.tvTypeName.getText().toString());
        // Nine headers and four names on this page.
        assertEquals(Arrays.asList("最新", "涨跌", "涨幅%", "买价", "卖价", "最高", "最低", "开盘", "时间"), texts(list.llTypeNames));
        assertEquals(Arrays.asList("伦敦金", "伦敦银", "美原油", "美元兑离岸人民币"), texts(list.rvStockName));

        int modify = ColorManager.shareInstance().getColor(MODIFY);
        // A one-element array lets the lambda keep the cell it found; idleUntil retries until a
        // cell that is not 5 or 25 shows the modify colour.
        StockCellItem[] pushed = new StockCellItem[1];
        idleUntil("a pushed cell in the modify colour", () -> (pushed[0] = pushedCell(list, modify)) != null);

        View name = list.rvStockName.getChildAt(0);
        // The first tap only selects the row, in both the name and the quote list.
        name.performClick();
        idleUntil("the row selected in both lists", () -> list.rvStockName.getChildAt(0).isSelected()
                && list.rvStockMarket.getChildAt(0).isSelected());
        // A second tap on the selected row opens the K-line screen.
        list.rvStockName.getChildAt(0).performClick();
        Intent kline = nextStartedActivity();
        assertEquals(KLineActivity.class.getName(), kline.getComponent().getClassName());
        StockQuoteItem item = (StockQuoteItem) kline.getSerializableExtra("stock_quote_info");
        // The intent carries the row's StockQuoteItem, the first item of the list, matched by
        // stockCodeId.
        assertEquals(list.getStockQuoteItems().get(0).stockCodeId, item.stockCodeId);

        // The K-line screen in front pauses the main screen: no more pushes, the highlight ends after 3 s.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The same tagged item is looked up again, since rows can rebind; its view must have lost
        // the modify colour.
        idleUntil("the highlight to end", () -> cellView(list, pushed[0]) != null && cellView(list, pushed[0]).getCurrentTextColor() != modify);
        // timeMillis is the push time, so at least 3000 ms passed before the highlight ended.
        assertTrue(System.currentTimeMillis() - pushed[0].timeMillis >= 3000);
    }

    /** Job 11: a pad whose page is a text config shows the text instead of a list; a label left before its configs arrive leaves no listener. */
    @Test
    public void textPad() throws InterruptedException {
        MainActivity main = signIn();
        HomeFragment home = main.homeFragment;
        // The first label brings four pads.
        idleUntil("the pads", () -> home.tlLabel.getTabCount() == 4);
        assertEquals(Arrays.asList("上期所", "交易时间", "交易日历", "中金所"), tabs(home));
        idleUntil("the list", () -> page(main, f -> rows(f) > 0) != null);
        // Baseline count before the text pad is asked for; the label changes below must come back
        // to it.
        int listeners = configListeners();
        // The second pad is the text page.
        home.tlLabel.getTabAt(1).select();
        home.ibNavigation.performClick();
        click(main.navigationFragment.rvMenu, "大连商品"); // another label before the text arrives
        // MarketPresenter's private request map; the loop below stops once it holds a null value,
        // the titles asked for but not yet answered.
        Map<String, ?> requests = ReflectionHelpers.getField(MarketPresenter.getInstance(), "requests");
        for (long end = System.currentTimeMillis() + 20000; !requests.containsValue(null); ) { // one message at a time, up to its titles asked for
            assertTrue("the titles asked for", System.currentTimeMillis() < end);
            // When the looper is idle the thread sleeps 5 ms to let answers arrive; otherwise one
            // task runs, so the map is checked after every message.
            if (shadowOf(getMainLooper()).isIdle()) Thread.sleep(5); else shadowOf(getMainLooper()).runOneTask();
        }
        home.ibNavigation.performClick();
        click(main.navigationFragment.rvMenu, "上海期货"); // and back before the titles arrive
        // Going back must remove every listener the dropped label's configs added and bring back
        // the four pads.
        idleUntil("the dropped configs' listeners to go", () -> configListeners() == listeners && home.tlLabel.getTabCount() == 4);
        home.tlLabel.getTabAt(1).select();
        // The text page shows its scroll view with the trading-hours text and hides the list's
        // header.
        idleUntil("the text", () -> page(main, f -> f.svContent.getVisibility() == View.VISIBLE) != null);
        RtMarketFragment text = page(main, f -> f.svContent.getVisibility() == View.VISIBLE);
        assertTrue(text.tvContent.getText().toString().startsWith("商品期货交易时间（北京时间）\n日盘："));
        assertEquals(View.GONE, text.tvTypeName.getVisibility());
    }

    /** Job 12: every entry of the right menu starts its screen and closes the menu. */
    @Test
    public void menuEntriesStartTheirScreens() {
        MainActivity main = signIn();
        // ids and screens are parallel: entry i must start screens[i].
        int[] ids = {R.id.tv_my_select, R.id.tv_alert_list, R.id.tv_msg, R.id.tv_setting, R.id.tv_contact_us};
        Class<?>[] screens = {OptionalStockActivity.class, AlertListActivity.class, MsgListActivity.class,
                SettingActivity.class, ContactUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // The menu is reopened every round, since each entry closes it.
            main.homeFragment.ibMenu.performClick();
            idleUntil("the menu", () -> drawer(main, GravityCompat.END, true));
            main.menuFragment.getView().findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
            idleUntil("the menu to close", () -> drawer(main, GravityCompat.END, false));
        }
    }

    /** Job 28: back closes an open drawer, then asks once, then ends the app. */
    @Test
    public void backTwiceExits() {
        MainActivity main = signIn();
        main.homeFragment.ibMenu.performClick();
        idleUntil("the menu", () -> drawer(main, GravityCompat.END, true));
        // The first back closes the open right drawer and nothing more.
        main.onBackPressed();
        idleUntil("the menu to close", () -> drawer(main, GravityCompat.END, false));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The toast uses its own view, so the text is read from its tv_msg.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg);
        assertEquals("再按一次退出", toast.getText().toString());
        assertFalse(main.isFinishing());
        // The third back ends the process with status 0.
        assertEquals(Integer.valueOf(0), exitStatus(main::onBackPressed));
        assertTrue(main.isFinishing());
    }

    /** Rights: a label or pad without page right, or an http code, opens its portal url with user and session filled in. */
    @Test
    public void withoutRightThePortalOpens() {
        MainActivity main = signIn();
        HomeFragment home = main.homeFragment;
        // The portal id: PHONE, a dash, the stored pre_imei, then the nonce with nothing between.
        String user = PHONE + "-" + SPUtil.getString("pre_imei", "") + SPUtil.getString("nonce", "");
        idleUntil("the pads", () -> home.tlLabel.getTabCount() == 4);
        home.tlLabel.getTabAt(3).select(); // 中金所: page right 9 missing
        // A pad without right shows the register url in its WebView.
        idleUntil("the pad's url", () -> page(main, f -> url(f) != null) != null);
        assertEquals("http://portal.example/register.asp?id=" + user, url(page(main, f -> url(f) != null)));
        home.tlLabel.getTabAt(2).select(); // 交易日历: a web page
        idleUntil("the web page", () -> page(main, f -> url(f) != null && url(f).contains("calendar")) != null);
        assertEquals("http://portal.example/calendar.asp?id=" + user, url(page(main, f -> url(f) != null && url(f).contains("calendar"))));

        home.ibNavigation.performClick();
        idleUntil("the labels", () -> texts(main.navigationFragment.rvMenu).size() == 6);
        // A label without right starts ContactUsActivity with the url in open_url and leaves the
        // chosen label as it was.
        click(main.navigationFragment.rvMenu, "中金所");
        Intent portal = nextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), portal.getComponent().getClassName());
        assertEquals("http://portal.example/register.asp?id=" + user, portal.getStringExtra("open_url"));
        // The contact entry opens its own portal page the same way.
        click(main.navigationFragment.rvMenu, "联系我们");
        assertEquals("http://portal.example/contact.asp?id=" + user, nextStartedActivity().getStringExtra("open_url"));
        assertEquals("上海期货", home.tvTitle.getText().toString());
    }

    /** Column groups: "++" starts a group shown first, "+" members follow; a header tap shows the next member. */
    @Test
    public void columnGroupsCycle() {
        MainActivity main = signIn();
        idleUntil("the list", () -> page(main, f -> rows(f) > 0) != null);
        RtMarketFragment list = page(main, f -> rows(f) > 0);
        assertEquals(1, list.rvStockMarket.getItemDecorationCount()); // the row divider, added once however often the pad loads
        // Ten headers, where 买价 and 最高 head groups.
        assertEquals(Arrays.asList("最新", "涨跌", "涨幅%", "买价", "卖价", "成交量", "持仓量", "最高", "昨结", "时间"),
                texts(list.llTypeNames));
        // llTypeNames holds every group member as a child with one visible; tapping child 3, 买价,
        // shows child 4, 买量, and texts() skips the hidden one.
        list.llTypeNames.getChildAt(3).performClick(); // 买价 -> 买量
        list.llTypeNames.getChildAt(9).performClick(); // 最高 -> 最低
        // The rows rebind to match: in the first row child 5 shows and child 4 is hidden.
        idleUntil("rows rebound", () -> ((ViewGroup) list.rvStockMarket.getChildAt(0)).getChildAt(5).isShown());
        assertEquals(Arrays.asList("最新", "涨跌", "涨幅%", "买量", "卖价", "成交量", "持仓量", "最低", "昨结", "时间"),
                texts(list.llTypeNames));
        assertFalse(((ViewGroup) list.rvStockMarket.getChildAt(0)).getChildAt(4).isShown());
        // Child 10, 最低, now visible, moves on to child 11, 开盘.
        list.llTypeNames.getChildAt(4).performClick(); // 买量 -> 买价
        list.llTypeNames.getChildAt(10).performClick(); // 最低 -> 开盘
        assertEquals(Arrays.asList("最新", "涨跌", "涨幅%", "买价", "卖价", "成交量", "持仓量", "开盘", "昨结", "时间"),
                texts(list.llTypeNames));
        // From 开盘, the group's last member, a tap goes back to its first, 最高.
        list.llTypeNames.getChildAt(11).performClick(); // 开盘 -> 最高
        assertEquals("最高", texts(list.llTypeNames).get(7));
    }

    /** Cell colours from CONFIG.INI: change by sign, fixed columns, the rest; the time column as HH:mm. */
    @Test
    public void cellColours() {
        MainActivity main = signIn();
        idleUntil("the list", () -> page(main, f -> rows(f) > 0) != null);
        RtMarketFragment list = page(main, f -> rows(f) > 0);
        ColorManager colors = ColorManager.shareInstance();
        // Exact ARGB values loaded from the colour config.
        assertEquals(0xFFFF3B30, colors.getColor(ColorManager.PriceUpColorIndex));
        assertEquals(0xFF00C853, colors.getColor(ColorManager.PriceDownColorIndex));
        int checked = 0;
        for (TextView cell : cells(list)) {
            StockCellItem item = (StockCellItem) cell.getTag();
            int color = cell.getCurrentTextColor();
            // Cells 5 and 25 take the down colour when their content is below 0 and the up colour
            // otherwise, zero included.
            if (item.cellId == 5 || item.cellId == 25) {
                boolean down = Float.parseFloat(item.cellContent) < 0;
                assertEquals(colors.getColor(down ? ColorManager.PriceDownColorIndex : ColorManager.PriceUpColorIndex), color);
                checked++;
            } else if (System.currentTimeMillis() - item.timeMillis > 3500) {
                // Ids 18, 19, 20, 22, 23 and 9 take the fixed colour; all others the change-field
                // colour.
                boolean fixed = Arrays.asList(18, 19, 20, 22, 23, 9).contains(item.cellId);
                assertEquals(colors.getColor(fixed ? ColorManager.PriceFixColorIndex : ColorManager.PriceChangeFieldColorIndex), color);
                checked++;
            }
            if (item.cellId == 9) {
                assertTrue(cell.getText().toString().matches("\\d\\d:\\d\\d"));
            }
        }
        // More than 20 checked cells keep the loop from passing on too few rows.
        assertTrue(checked > 20);
    }

    // ---------------------------------------------------------------- helpers

    /** The list of the all-day market (国际行情), reached through the drawer's second header tab. */
    private static RtMarketFragment allDayPage(MainActivity main) {
        main.homeFragment.ibNavigation.performClick();
        // The drawer must show both header tabs before the second can be selected.
        idleUntil("the header tabs", () -> main.navigationFragment.tlTab.getTabCount() == 2);
        main.navigationFragment.tlTab.getTabAt(1).select();
        idleUntil("the labels", () -> texts(main.navigationFragment.rvMenu).contains("国际行情"));
        click(main.navigationFragment.rvMenu, "国际行情");
        // Four rows single this page out among the child fragments.
        idleUntil("its list", () -> page(main, f -> rows(f) == 4) != null);
        return page(main, f -> rows(f) == 4);
    }

    /** Robolectric draws no frames, and a drawer slides on in computeScroll, called from draw: this stands in for it. */
    private static boolean drawer(MainActivity main, int gravity, boolean open) {
        main.dlRoot.computeScroll();
        return main.dlRoot.isDrawerOpen(gravity) == open;
    }

    /**
     * Returns the first child RtMarketFragment that has a view and matches p, or null; fragments
     * without a view are skipped so p can read their views.
     */
    private static RtMarketFragment page(MainActivity main, Predicate<RtMarketFragment> p) {
        for (Fragment f : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof RtMarketFragment && f.getView() != null && p.test((RtMarketFragment) f)) {
                return (RtMarketFragment) f;
            }
        }
        return null;
    }

    private static int rows(RtMarketFragment f) {
        // The smaller of laid-out rows and quote items, so items without bound rows count 0, and a
        // null item list counts 0.
        return f.getStockQuoteItems() == null ? 0 : Math.min(f.rvStockMarket.getChildCount(), f.getStockQuoteItems().size());
    }

    private static String url(RtMarketFragment f) {
        // Null unless the WebView is visible, so an old url on a hidden view is not read.
        return f.wvContent.getVisibility() == View.VISIBLE ? shadowOf(f.wvContent).getLastLoadedUrl() : null;
    }

    private static List<TextView> cells(RtMarketFragment f) {
        List<TextView> out = new ArrayList<>();
        for (int r = 0; r < f.rvStockMarket.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) f.rvStockMarket.getChildAt(r);
            // Child 0 of each row is skipped and only tagged views are kept, so every returned
            // view carries a StockCellItem.
            for (int i = 1; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getTag() != null) out.add((TextView) row.getChildAt(i));
            }
        }
        return out;
    }

    private static StockCellItem pushedCell(RtMarketFragment f, int modify) {
        for (TextView cell : cells(f)) {
            StockCellItem item = (StockCellItem) cell.getTag();
            // Cells 5 and 25 are left out since their colour follows the sign; a timeMillis above
            // 0 marks a cell that had a push.
            if (item.timeMillis > 0 && item.cellId != 5 && item.cellId != 25 && cell.getCurrentTextColor() == modify) return item;
        }
        return null;
    }

    private static TextView cellView(RtMarketFragment f, StockCellItem item) {
        for (TextView cell : cells(f)) {
            // Matched by identity, the same StockCellItem object as the tag.
            if (cell.getTag() == item) return cell;
        }
        return null;
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A child counts either as a TextView itself or through its tv_cell; hidden children
            // are skipped.
            TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.tv_cell);
            if (t != null && v.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    private static int configListeners() {
        // Reads ServerConfig's private listener list.
        return ReflectionHelpers.<List<?>>getField(ServerConfig.sharedInstance(), "mListenerList").size();
    }

    private static List<String> tabs(HomeFragment home) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < home.tlLabel.getTabCount(); i++) out.add(home.tlLabel.getTabAt(i).getText().toString());
        return out;
    }

    private static void click(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView; the test fails when no child shows the text.
            if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        fail("no " + text);
    }
}
