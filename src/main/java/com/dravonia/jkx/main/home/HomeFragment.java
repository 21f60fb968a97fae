/*
 * Shows the market pages for the label picked in the navigation drawer and keeps their quotes
 * current from server pushes. setLabel asks MainPresenter for the label's menu. If the view does
 * not exist yet, the label is held and replayed in onViewCreated. onGetMenus splits the returned
 * items into pager pages and news items, then rebuilds the adapter, which records each page's
 * RtMarketFragment in fragmentMaps by position. While the fragment is resumed, pushes arrive in
 * onDataReceived and are merged cell by cell into the visible page. A 3-second watchdog started in
 * onResume asks for the menu again if no push has arrived.
 */
package com.dravonia.jkx.main.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.home.presenter.MainPresenter;
import com.dravonia.jkx.main.home.viewer.HomeViewer;
import com.dravonia.jkx.main.news.NewsListActivity;
import com.dravonia.jkx.main.other.bean.MsgEvent;
import com.dravonia.jkx.server.JKXServer;
import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.LabelItem;
import com.dravonia.jkx.server.serverconfig.data.PadItem;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.x03.StockQuoteItemParser;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements HomeViewer, JKXServer.JKXNotificationListener {

    //menu
    ImageButton ibNavigation;
    /**
     * These package-private view fields are filled by HomeFragment_ViewBinding and set back to
     * null by its unbind.
     */
    TextView tvTitle;
    ImageButton ibNews;
    ImageButton ibMenu;
    ImageView ivNewMsg;


    //content
    ViewPager vpContent;

    //bottom label
    TabLayout tlLabel;

    private MainActivity mainActivity;

    private PadPagerAdapter pagerAdapter;

    /**
     * Both lists are built together in onGetMenus and are never null after it runs; the adapter
     * reads listPlatesForOffer directly, so page i always matches element i.
     */
    private ArrayList<PadItem> listPlatesForOffer;
    private ArrayList<PadItem> listPlatesForNews;

    /**
     * Set when setLabel runs before the view exists, so that onViewCreated knows to replay the
     * held label.
     */
    private boolean needGetData = false;

    /**
     * Set in onViewCreated and cleared in onDestroyView; setLabel checks it before it touches
     * tvTitle or the pager.
     */
    private boolean isViewCreate = false;

    /**
     * Maps pager position to that page's fragment, filled by PadPagerAdapter.getItem;
     * onDataReceived, onResume and onPageSelected use it to find the page's fragment.
     */
    private Map<Integer, RtMarketFragment> fragmentMaps;

    /**
     * The label currently shown, or the one waiting for replay; the watchdog and the 10-second
     * throttle both read it.
     */
    private LabelItem labelItem;

    /**
     * Null once a push has arrived, until onResume starts it again.
     */
    CountDownTimer countDownTimer;

    /**
     * Time of the last real load in setLabel; zeroed for a held label so that the replay is never
     * throttled.
     */
    private long lastGetDataTime;

    /**
     * A page to return to when onGetMenus runs; -1 means open the label on its first page.
     */
    private int lastIndex = -1;

    @Override
    public int getLayoutRes() {
        // The stored preference picks the large-text layout; when it is not set, the default false
        // gives the normal layout.
        if (SPUtil.getBoolean("home_page_text_size", false)) {
            return R.layout.fragment_home_big;
        } else {
            return R.layout.fragment_home;
        }
    }

    @Override
    public void initView() {

        mainActivity = (MainActivity) getActivity();

        //set bottom menu titles
        tlLabel.setupWithViewPager(vpContent);

        vpContent.addOnPageChangeListener(pageChangeListener);

        // Sets the unread badge once at start, before any MsgEvent has been posted; the method
        // ignores its argument, so null is fine.
        msgReadChange(null);

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Raised only after super has run, so a replayed setLabel finds the bound views ready.
        isViewCreate = true;

        if (needGetData && labelItem != null) {
            setLabel(labelItem);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        //register listeners
        JkxApplication.getInstance().getJkxServer().addServerNotification((byte) 3, (byte) 6, this);
        // These registrations are undone in onPause and onDestroyView, so onDataReceived gets
        // pushes only while the fragment is resumed.
        JkxApplication.getInstance().getJkxServer().addServerNotification((byte) 2, (byte) 6, this);

        // Starts the watchdog on every resume; the first push cancels it.
        checkDataReceived();

        // Tells the visible page's fragment, again, that it is selected with its plate, because
        // the position indexes both fragmentMaps and listPlatesForOffer.
        if (fragmentMaps != null && fragmentMaps.containsKey(vpContent.getCurrentItem())) {
            //add current select item change
            RtMarketFragment fragment = fragmentMaps.get(vpContent.getCurrentItem());

            if (fragment != null) {
                fragment.onSelected(listPlatesForOffer.get(vpContent.getCurrentItem()));
            }
        }
    }

    /**
     * 发送订阅请求后开始计时，如果3秒内没有取得数据就重新发送请求数据包
     */
    public void checkDataReceived() {

        // Cancels any earlier timer so that only one watchdog can fire.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Fires once, 3000 ms after start; the 1000 ms ticks do nothing.
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Asks for the menu with a null viewer and notes the current page in lastIndex, so
                // that a later onGetMenus can return to the same page rather than page 0.
                if (labelItem != null) {
                    MainPresenter.getInstance().getLabelMenu(labelItem.itemCode, null);
                    lastIndex = vpContent.getCurrentItem();
                }
            }
        };

        countDownTimer.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgReadChange(MsgEvent event) {
        // Reads the unread count from the message table on each event, not from the event's
        // contents.
        int unReadNum = new MsgTable().getUnreadMsgCount();

        if (unReadNum > 0) {
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.GONE);
        }
    }

    public void setLabel(LabelItem item) {
        // A newly chosen label starts on its first page, so any page remembered by the watchdog is
        // dropped.
        lastIndex = -1;

        if (!isViewCreate) {
            //view没有创建设置为需要去服务器取数据
            needGetData = true;
            // Kept for onViewCreated's replay, which then loads it whatever the 10 s window says.
            this.labelItem = item;
            lastGetDataTime = 0;
            return;
        }
        needGetData = false;

        //同一标题栏距上次刷新不足10秒就不再刷新
        if (labelItem != null && labelItem.equals(item) && System.currentTimeMillis() - lastGetDataTime < 10000L) {
            // Example: if the same label (by LabelItem.equals) is picked at t=0 and again 4000 ms
            // later, the call returns here; picked again at 12000 ms, it reloads.
            return;
        }

        lastGetDataTime = System.currentTimeMillis();

        this.labelItem = item;

        tvTitle.setText(item.itemTitle);

        // Stops the old pages' pending requests before the new menu replaces them.
        if (fragmentMaps != null && fragmentMaps.size() != 0) {
            for (int i : fragmentMaps.keySet()) {
                fragmentMaps.get(i).cancelDataRequest();
            }
        }

        // Passing this as the viewer is what brings the result back to onGetMenus.
        MainPresenter.getInstance().getLabelMenu(item.itemCode, this);
    }

    @Override
    public void onGetMenus(ArrayList<PadItem> items) {

        //把标准版块和新闻版块分开
        if (listPlatesForOffer == null) {
            // Created once and then cleared and refilled, so the adapter's view of the lists stays
            // current.
            listPlatesForOffer = new ArrayList<>();
            listPlatesForNews = new ArrayList<>();
        }

        listPlatesForOffer.clear();
        listPlatesForNews.clear();

        // A fresh map, so the new adapter's getItem creates new page fragments rather than reusing
        // the old label's ones.
        fragmentMaps = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {
            // Items of type "P" or "W" become pager pages and all others go to the news list; for
            // example, types [P, N, W] give pages [P, W] and news [N].
            if (!items.get(i).padType.equals("P") && !items.get(i).padType.equals("W")) {
                listPlatesForNews.add(items.get(i));
            } else {
                listPlatesForOffer.add(items.get(i));
            }
        }

        // The news button shows only when there are news items; if there are news items but no
        // pages, the news list opens at once.
        if (listPlatesForNews.size() == 0) {
            ibNews.setVisibility(View.GONE);
        } else {
            ibNews.setVisibility(View.VISIBLE);
            if (listPlatesForOffer.size() == 0) {
                startActivity(NewsListActivity.getGotoIntent(getContext(), listPlatesForNews));
            }
        }

        // A new adapter instance on each menu, so the pager drops its old pages.
        pagerAdapter = new PadPagerAdapter(getChildFragmentManager());
        vpContent.setAdapter(pagerAdapter);

        // Example: with lastIndex 2 and three new pages, the pager returns to page 2 and page 0 is
        // not selected by hand; with only two pages, it falls through to page 0.
        if (lastIndex != -1 && pagerAdapter.getCount() > lastIndex) {
            vpContent.setCurrentItem(lastIndex);
            return;
        }

        // Setting the adapter does not fire onPageSelected for page 0, so page 0 is selected by
        // hand here, but only if the adapter has already created its fragment.
        if (fragmentMaps.containsKey(0) && fragmentMaps.get(0) != null && listPlatesForOffer != null && listPlatesForOffer.size() > 0) {
            fragmentMaps.get(0).onSelected(listPlatesForOffer.get(0));
            JkxApplication.getInstance().setCurrentPadItem(listPlatesForOffer.get(0));
        }
    }

    public void onClick(View view) {
        // Called by the view binding for the three header buttons; any other id does nothing.
        switch (view.getId()) {
            case R.id.ib_news:
                startActivity(NewsListActivity.getGotoIntent(getContext(), listPlatesForNews));
                break;
            case R.id.ib_menu:
                mainActivity.openMenu();
                break;
            case R.id.ib_navigation:
                mainActivity.openNavigation();
                break;
        }
    }

    @Override
    public void onDataReceived(JkxInputStream data) {
        // Any push, even one that parses to nothing, stops the watchdog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // A null or empty result means there is nothing to merge.
        List<StockQuoteItem> stockQuoteItems = StockQuoteItemParser.parseStockQuoteItem(data);

        if (stockQuoteItems == null || stockQuoteItems.size() == 0) {
            return;
        }

        // Only the visible page is updated; pushes for other pages are dropped.
        if (fragmentMaps == null || !fragmentMaps.containsKey(vpContent.getCurrentItem())) {
            return;
        }

        //根据stockCodeId和cellId更新数据
        RtMarketFragment fragment = fragmentMaps.get(vpContent.getCurrentItem());

        // The fragment's own items are changed in place, so its list holds the new values without
        // being copied back.
        List<StockQuoteItem> oldItems = fragment.getStockQuoteItems();

        if (oldItems == null) {
            return;
        }

        for (StockQuoteItem newItem : stockQuoteItems) {
            for (int i = 0; i < oldItems.size(); i++) {

                // Stocks match by stockCodeId regardless of case, and pushed stocks not on the
                // page are ignored.
                if (newItem.stockCodeId.equalsIgnoreCase(oldItems.get(i).stockCodeId)) {
                    StockQuoteItem oldItem = oldItems.get(i);
                    List<StockCellItem> cellItems = new ArrayList<>();

                    for (StockCellItem newCell : newItem.cellList) {
                        for (int j = 0; j < oldItem.cellList.size(); j++) {
                            // Cells match by cellId; a pushed cell with no matching old cell is
                            // ignored. Example: a push with cells {1,4} for a row holding {1,2,3}
                            // updates cell 1 only and reports [cell 1].
                            if (newCell.cellId == oldItem.cellList.get(j).cellId) {
                                oldItem.cellList.get(j).cellContent = newCell.cellContent;
                                oldItem.cellList.get(j).timeMillis = System.currentTimeMillis();
                                cellItems.add(oldItem.cellList.get(j));
                            }
                        }
                    }
                    // Reports the row index and only the cells changed in this push, with
                    // timeMillis set to when they were merged.
                    fragment.notifyItemCellChanged(i, cellItems);
                    // Stops at the first matching row, so each pushed stock updates at most one
                    // row.
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super, mirroring the registration made after super in onResume.
        JkxApplication.getInstance().getJkxServer().removeServerNotification((byte) 3, (byte) 6, this);
        JkxApplication.getInstance().getJkxServer().removeServerNotification((byte) 2, (byte) 6, this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        isViewCreate = false;
        // The watchdog reads the view, so it goes with it; the next onResume starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        JkxApplication.getInstance().getJkxServer().removeServerNotification((byte) 3, (byte) 6, this);
        JkxApplication.getInstance().getJkxServer().removeServerNotification((byte) 2, (byte) 6, this);
        // Balances the register in initView, so no MsgEvent reaches views that no longer exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Builds the pages from listPlatesForOffer; each tab title is the plate's padName, shown
     * through tlLabel.setupWithViewPager.
     */
    public class PadPagerAdapter extends FragmentStatePagerAdapter {

        public PadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listPlatesForOffer.get(position).padName;
        }

        @Override
        public int getCount() {
            // Zero before the first menu, so an empty pager can exist before any label loads.
            if (listPlatesForOffer != null) {
                return listPlatesForOffer.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int i) {

            RtMarketFragment fragment = null;

            // Reuses a fragment already recorded for the position; otherwise it creates one and
            // records it, which is how the rest of the class finds the page fragments.
            if (fragmentMaps.containsKey(i)) {
                fragment = fragmentMaps.get(i);
            }
            if (fragment == null) {
                fragment = new RtMarketFragment();
                fragmentMaps.put(i, fragment);
            }
            return fragment;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the plate as the app's current pad item, then selects the page's fragment
            // from fragmentMaps at the same position.
            JkxApplication.getInstance().setCurrentPadItem(listPlatesForOffer.get(position));
            fragmentMaps.get(position).onSelected(listPlatesForOffer.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
}
