/*
 * Screen for one stock quote passed in through the intent. It has four tabs (K-line, positions,
 * detail, tick), each a fragment that is added to one container and then hidden or shown, plus a
 * menu opened from the end side of the drawer. A KLinePresenter fetches data and answers through
 * the KLineViewer methods. The activity caches each answer in a field, so a tab opened later can
 * be filled without a new request, and it forwards the answer to a fragment mostly only while that
 * fragment's tab is current. The K-line tab is first opened when the time-section reply reaches
 * refreshTimeSection. An EventBus subscription keeps the unread-message badge current.
 */
package com.dravonia.jkx.main.kline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.common.SetCommonIndicatorDialog;
import com.dravonia.jkx.common.SetPeriodPopup;
import com.dravonia.jkx.database.MsgTable;
import com.dravonia.jkx.main.kline.presenter.KLinePresenter;
import com.dravonia.jkx.main.kline.viewer.KLineViewer;
import com.dravonia.jkx.main.other.bean.MsgEvent;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.utils.SPUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个股K线Activity
 */
public class KLineActivity extends BaseActivity implements KLineViewer, SetPeriodPopup.OnPeriodSelectedListener {

    /**
     * Root layout; openMenu and closeMenu open and close its end-side drawer.
     */
    DrawerLayout dlRoot;
    LinearLayout llTitle;
    TextView tvLeft;
    TextView tvTitle;
    TextView tvSubTitle;
    TextView tvMenu;
    /**
     * Badge that msgReadChange shows while MsgTable reports unread messages.
     */
    ImageView ivNewMsg;
    /**
     * Anchor below which the period popup drops down.
     */
    FrameLayout flTabs;
    /**
     * Tab views. onTabChange clears all four and selects the new one, and it uses the selected
     * state to ignore a tap on the current tab.
     */
    TextView tvTabKline;
    TextView tvTabPositions;
    TextView tvTabDetail;
    TextView tvTabTick;

    /**
     * Buttons for the K-line tab only, hidden by isShowKline on other tabs. Their selected state
     * follows drawing mode and whether the period popup is open.
     */
    TextView tvDrawLine;
    TextView tvShowPeriods;

    /**
     * Tab on screen: 0 K-line, 1 positions, 2 detail, 3 tick. It starts at 0 although no fragment
     * has been added yet, so the first onTabChange hides nothing, because hideMainFragment skips a
     * null fragment.
     */
    private int selectedTab = 0;

    /**
     * Built in onCreate with the quote and this activity as viewer. Its results come back through
     * the KLineViewer overrides below.
     */
    public KLinePresenter kLinePresenter;

    /**
     * 菜单fragment
     */
    protected KLineMenuFragment menuFragment;
    /**
     * Tab 0 K线界面
     */
    private KLineFragment kLineFragment;
    /**
     * Tab 1 持仓界面
     */
    private PositionsFragment positionsFragment;
    /**
     * Tab 2 详情界面
     */
    private DetailFragment detailFragment;
    /**
     * Tab 3 实时报价界面
     */
    private TickFragment tickFragment;

    /**
     * Subtitle texts indexed by klinePeriod, so every period index must fall inside this array.
     */
    private String[] periodTitle;

    /**
     * 当前周期
     */
    private int klinePeriod = 0;
    /**
     * 时分K线的交易时间段
     */
    private List<KlineTimeData> klineTimeDataList;

    /**
     * Quote shown on this screen, read from the intent. onCreate finishes when it is absent, so
     * the other methods rely on it being set.
     */
    public StockQuoteItem stockQuoteItem;
    /**
     * K线Fragment使用
     */
    private CopyOnWriteArrayList<StockKLineData> kLineDataList;
    /**
     * Tick Fragment使用
     */
    private CopyOnWriteArrayList<StockTickData> tickDataList;

    /**
     * Last list from refreshDetailData, kept by reference. It is handed to the detail fragment
     * again when that tab reopens.
     */
    private List<StockTickData> tickDataListForDetail;

    /**
     * Tick data for the time-share chart, three levels deep, rebuilt by initKLineTickData. While
     * it is null, opening the tick tab requests it.
     */
    private CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> klineTickDataGroup;

    /**
     * Arrives with the tick groups and always travels with them to the tick fragment. It is 0
     * until initKLineTickData runs.
     */
    private float lastClosePrice;

    /**
     * Set from what the K-line fragment returns in showDrawLineSettingView. While true, tab, menu
     * and period taps call that method first, and refreshKLineEndData drops tail updates.
     */
    private boolean isDrawLine = false;

    /**
     * Builds the intent that starts this screen. The extra key must match the one onCreate reads.
     */
    public static Intent getGotoIntent(Context context, StockQuoteItem item) {
        Intent intent = new Intent(context, KLineActivity.class);
        intent.putExtra("stock_quote_info", item);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查是否有点击股票行情传过来的具体信息，没有就结束此方法
        stockQuoteItem = (StockQuoteItem) getIntent().getSerializableExtra("stock_quote_info");
        // Returning here also skips creating the presenter, which is why onResume and onDestroy
        // check it for null.
        if (stockQuoteItem == null) {
            finish();
            return;
        }
        periodTitle = getResources().getStringArray(R.array.period_title);
        // Stored period index, 9 when none is saved. It picks the subtitle and the period of the
        // first K-line request.
        klinePeriod = SPUtil.getInt("common_kline_period", 9);
        // 创建菜单弹出pad; a recreated screen gets its menu back from the fragment manager.
        if (savedInstanceState == null) {
            menuFragment = new KLineMenuFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_menu, menuFragment).commit();
        } else {
            // Looking the fragment up keeps a second menu fragment from being added over the
            // restored one.
            menuFragment = (KLineMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fl_menu);
        }

        // menuFragment must already be set here, since refreshTimeSection leads to isShowKline,
        // which dereferences it.
        kLinePresenter = new KLinePresenter(stockQuoteItem, this);
        // Removed again in onDestroy.
        kLinePresenter.addServerNotification();
        // The subtitle shows the stored period's title before any tab is opened.
        tvSubTitle.setText(periodTitle[klinePeriod]);

        tvTitle.setText(kLinePresenter.getStockCellItemContent(2));

        // 获取时分线K线的交易时间段
        kLinePresenter.getKLineTimeData();
        // 检查是否有通知没读
        msgReadChange(null);
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkDataReceived runs on every resume, including the first one after onCreate.
        if (kLinePresenter != null) {
            kLinePresenter.checkDataReceived();
        }
    }

    /**
     * Runs on the main thread for each posted MsgEvent, and once from onCreate with null. The
     * event is not read; the badge is recomputed from the unread count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgReadChange(MsgEvent msgEvent) {
        if (new MsgTable().getUnreadMsgCount() > 0) {
            ivNewMsg.setVisibility(View.VISIBLE);
        } else {
            ivNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Handles clicks by view id. Before a tab, menu or period action, drawing mode is handed back
     * to showDrawLineSettingView, so the chart's drawing state is updated before the view changes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_tab_kline:
            case R.id.tv_tab_positions:
            case R.id.tv_tab_detail:
            case R.id.tv_tab_tick:
                if (isDrawLine) {
                    showDrawLineSettingView();
                }
                onTabChange(view);
                break;
            case R.id.tv_draw_line:
                showDrawLineSettingView();
                break;
            case R.id.tv_menu:
                if (isDrawLine) {
                    showDrawLineSettingView();
                }
                openMenu();
                break;
            case R.id.tv_show_periods:
                if (isDrawLine) {
                    showDrawLineSettingView();
                }
                showSetPeriodPopup();
                break;
        }
    }

    /**
     * Acts only while the K-line tab is current and its fragment exists. Otherwise isDrawLine and
     * the draw button stay as they are.
     */
    private void showDrawLineSettingView() {
        if (kLineFragment == null || selectedTab != 0) {
            return;
        }
        isDrawLine = kLineFragment.showDrawLineSettingView();
        if (isDrawLine) {
            tvDrawLine.setSelected(true);
        } else {
            tvDrawLine.setSelected(false);
        }
    }

    public void openMenu() {
        dlRoot.openDrawer(Gravity.END);
    }

    public void closeMenu() {
        dlRoot.closeDrawer(Gravity.END);
    }

    /**
     * The period button stays selected while the popup is open, and the dismiss listener clears
     * it. A chosen period arrives in onPeriodSelected.
     */
    public void showSetPeriodPopup() {
        tvShowPeriods.setSelected(true);
        SetPeriodPopup setPeriodPopup = new SetPeriodPopup(this).setOnPeriodSelectedListener(this);
        setPeriodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvShowPeriods.setSelected(false);
            }
        });
        setPeriodPopup.showAsDropDown(flTabs);
    }

    /**
     * Each choice is saved under its own preference key before the K-line fragment is told which
     * indicator group changed.
     */
    public void showSetIndicatorDialog() {
        SetCommonIndicatorDialog setCommonIndicatorDialog = new SetCommonIndicatorDialog(KLineActivity.this);
        setCommonIndicatorDialog.setOnIndicatorSelectedListener(new SetCommonIndicatorDialog.OnIndicatorSelectedListener() {
            @Override
            public void onTrendSelected(int id) {
                SPUtil.setInt("common_trend_indicator", id);
                // Indexes 0, 1 and 2 match trend, trading and swing. Before the K-line tab first
                // opens there is no fragment, and its chart reads the stored choice when created.
                if (kLineFragment != null) kLineFragment.onIndicatorChanged(0);
            }

            @Override
            public void onTradingSelected(int id) {
                SPUtil.setInt("common_trading_indicator", id);
                if (kLineFragment != null) kLineFragment.onIndicatorChanged(1);
            }

            @Override
            public void onSwingSelected(int id) {
                SPUtil.setInt("common_swing_indicator", id);
                if (kLineFragment != null) kLineFragment.onIndicatorChanged(2);
            }
        }).show();
    }

    /**
     * Quote updates reach the positions fragment only while its tab is current, and the parameter
     * is not stored. Reopening the tab shows the stockQuoteItem from launch instead.
     */
    @Override
    public void refreshPositionsData(StockQuoteItem stockQuoteItem) {
        if (positionsFragment != null && selectedTab == 1) {
            positionsFragment.onRefreshData(stockQuoteItem);
        }
    }

    /**
     * Refills the cached list in place, with clear then addAll. Once the list is non-null, even if
     * empty, onTabChange no longer requests K-line data. The fragment is fed only on tab 0.
     */
    @Override
    public void initKLineData(List<StockKLineData> klineDataList) {
        if (kLineDataList == null) {
            kLineDataList = new CopyOnWriteArrayList<>();
        } else {
            kLineDataList.clear();
        }
        kLineDataList.addAll(klineDataList);
        if (kLineFragment != null && selectedTab == 0) {
            kLineFragment.onSelected(kLineDataList, stockQuoteItem);
        }
    }

    @Override
    public void refreshKLineEndData(List<StockKLineData> klineDataList) {
        // Tail updates are dropped while drawing or while the fragment shows a mark line, and also
        // off the K-line tab; the stored list then keeps its older contents.
        if (kLineFragment != null && selectedTab == 0 && !isDrawLine && !kLineFragment.isShowMarkLine()) {
            if (kLineDataList == null) {
                kLineDataList = new CopyOnWriteArrayList<>();
            } else {
                kLineDataList.clear();
            }
            kLineDataList.addAll(klineDataList);
            kLineFragment.refreshData(kLineDataList, stockQuoteItem);
        }
    }

    /**
     * Caches the full tick list and forwards it to any existing tick fragment, whatever tab is
     * current. The tick groups and close price go along as they stand, and the groups may still be
     * null.
     */
    @Override
    public void initTickData(List<StockTickData> itemList) {
        if (tickDataList == null) {
            tickDataList = new CopyOnWriteArrayList<>();
        } else {
            tickDataList.clear();
        }
        tickDataList.addAll(itemList);
        if (tickFragment != null) {
            tickFragment.onSelected(tickDataList, klineTickDataGroup, lastClosePrice);
        }
    }

    /**
     * 初始化时分K线使用的tick数据
     * @param itemList
     */
    @Override
    public void initKLineTickData(List<List<List<StockTickData>>> itemList, float lastClosePrice) {
        // Stored before the groups are rebuilt so every later forward pairs the groups with this
        // price.
        this.lastClosePrice = lastClosePrice;
        if (klineTickDataGroup == null) {
            klineTickDataGroup = new CopyOnWriteArrayList<>();
        } else {
            klineTickDataGroup.clear();
        }
        // Copies the nesting into new copy-on-write lists while the StockTickData objects stay
        // shared. For example, input [[a,b],[c]] becomes one group of two lists holding [a,b] and
        // [c].
        for (int i = 0; i < itemList.size(); i++) {
            CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>> cowItemList = new CopyOnWriteArrayList<>();
            for (int j = 0; j < itemList.get(i).size(); j++) {
                CopyOnWriteArrayList<StockTickData> cowItem = new CopyOnWriteArrayList<>();
                cowItem.addAll(itemList.get(i).get(j));
                cowItemList.add(cowItem);
            }
            klineTickDataGroup.add(cowItemList);
        }
        if (tickFragment != null) {
            tickFragment.onSelected(tickDataList, klineTickDataGroup, lastClosePrice);
        }
    }

    /**
     * Replaces the cached tick list. On tab 3 the tick fragment gets the incoming list, not the
     * cached copy. On tab 0 the K-line chart gets the list's last element.
     */
    @Override
    public void refreshTickEndData(List<StockTickData> itemList) {
        if (tickDataList == null) {
            tickDataList = new CopyOnWriteArrayList<>();
        } else {
            tickDataList.clear();
        }
        tickDataList.addAll(itemList);
        // 刷新实时报价
        if (tickFragment != null && selectedTab == 3) {
            tickFragment.onSelected(itemList, klineTickDataGroup, lastClosePrice);
        }

        // An empty list still clears the cache, but there is then no tick to pass to the K-line
        // chart.
        if (itemList.size() > 0) {
            // 用最新tick刷新K线
            if (kLineFragment != null && selectedTab == 0) {
                kLineFragment.refreshTickData(itemList.get(itemList.size() - 1));
            }
        }
    }

    /**
     * Stores the reference for a later reopening of the tab and forwards it to the detail fragment
     * whenever one exists, even while it is hidden.
     */
    @Override
    public void refreshDetailData(List<StockTickData> itemList) {
        tickDataListForDetail = itemList;
        // 刷新详情
        if (detailFragment != null) {
            detailFragment.onSelected(itemList, stockQuoteItem);
        }
    }

    /**
     * This reply opens the first tab, since onCreate shows none. If it arrives again while the
     * K-line tab is selected, onTabChange returns at once.
     */
    @Override
    public void refreshTimeSection(List<KlineTimeData> itemList) {
        this.klineTimeDataList = itemList;
        onTabChange(tvTabKline);
        if (tickFragment != null) {
            tickFragment.setKlineTimeData(itemList);
        }
    }

    /**
     * Undoes the EventBus and presenter registrations from onCreate before the base teardown.
     */
    @Override
    protected void onDestroy() {
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
        if (kLinePresenter != null) {
            kLinePresenter.removeServerNotification();
        }
        super.onDestroy();
    }

    /**
     * The previous selectedTab's fragment is hidden, and the new tab's fragment is created on
     * first use. It is then filled from the cache, or the presenter is asked when the relevant
     * cache is still null.
     */
    public void onTabChange(View tabView) {
        if (tabView.isSelected()) {
            return;
        }
        tvTabKline.setSelected(false);
        tvTabPositions.setSelected(false);
        tvTabDetail.setSelected(false);
        tvTabTick.setSelected(false);
        switch (selectedTab) {
            case 0:
                hideMainFragment(kLineFragment);
                break;
            case 1:
                hideMainFragment(positionsFragment);
                break;
            case 2:
                hideMainFragment(detailFragment);
                break;
            case 3:
                hideMainFragment(tickFragment);
                break;
            default:
                break;
        }

        // An id not listed here leaves selectedTab unchanged and every tab deselected.
        switch (tabView.getId()) {
            case R.id.tv_tab_kline:
                selectedTab = 0;
                isShowKline(true);
                tvTabKline.setSelected(true);
                if (kLineFragment == null) {
                    kLineFragment = new KLineFragment();
                }
                // 第一次打开K线Tab，请求K行数据
                if (kLineDataList == null) {
                    // selectedTab is already 0 at this point, so the callbacks that answer these
                    // requests find the K-line tab current and feed the fragment.
                    kLinePresenter.getKLineData(klinePeriod);
                    kLinePresenter.getTickData();
                } else {
                    kLineFragment.onSelected(kLineDataList, stockQuoteItem);
                }
                tvSubTitle.setText(periodTitle[klinePeriod]);
                showMainFragment(kLineFragment);
                break;
            case R.id.tv_tab_positions:
                selectedTab = 1;
                isShowKline(false);
                tvTabPositions.setSelected(true);
                if (positionsFragment == null) {
                    positionsFragment = new PositionsFragment();
                }
                // Each opening shows the quote captured at launch.
                positionsFragment.onSelected(stockQuoteItem);
                tvSubTitle.setText("详细报价");
                showMainFragment(positionsFragment);
                break;
            case R.id.tv_tab_detail:
                selectedTab = 2;
                isShowKline(false);
                tvTabDetail.setSelected(true);
                if (detailFragment == null) {
                    detailFragment = new DetailFragment();
                }
                // The check is on the tick cache, not the detail cache. Once ticks are cached, the
                // fragment gets whatever refreshDetailData last stored.
                if (tickDataList == null) {
                    kLinePresenter.getTickData();
                } else {
                    detailFragment.onSelected(tickDataListForDetail, stockQuoteItem);
                }
                tvSubTitle.setText("详细报价");
                showMainFragment(detailFragment);
                break;
            case R.id.tv_tab_tick:
                selectedTab = 3;
                isShowKline(false);
                tvTabTick.setSelected(true);
                // Time sections are given at creation only if they have already arrived;
                // refreshTimeSection covers a later arrival.
                if (tickFragment == null) {
                    tickFragment = new TickFragment();
                    if (klineTimeDataList != null) {
                        tickFragment.setKlineTimeData(klineTimeDataList);
                    }
                }
                // When the groups are missing, both tick requests go out. Their callbacks each
                // forward their own data together with the other's current value, so either order
                // of arrival fills the fragment.
                if (klineTickDataGroup == null) {
                    kLinePresenter.getTickData();
                    kLinePresenter.getKlineTickData();
                } else {
                    tickFragment.onSelected(tickDataList, klineTickDataGroup, lastClosePrice);
                }
                tvSubTitle.setText("即时图");
                showMainFragment(tickFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 是否显示K线相关按钮
     * @param show
     */
    private void isShowKline(boolean show) {
        // Besides the two buttons, the menu fragment receives the same flag, so menuFragment must
        // be non-null.
        if (show) {
            tvDrawLine.setVisibility(View.VISIBLE);
            tvShowPeriods.setVisibility(View.VISIBLE);
        } else {
            tvDrawLine.setVisibility(View.GONE);
            tvShowPeriods.setVisibility(View.GONE);
        }
        menuFragment.isShowKline(show);
    }

    /**
     * Skips null fragments and ones never added, which covers the first tab switch.
     */
    private void hideMainFragment(BaseFragment baseFragment) {
        if (baseFragment != null && baseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(baseFragment).commit();
        }
    }

    /**
     * The first display adds the fragment to fl_main, and later ones only show it. Each tab's
     * fragment is added once and then toggled with hide and show. The caller must pass a non-null
     * fragment.
     */
    private void showMainFragment(BaseFragment baseFragment) {
        if (!baseFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_main, baseFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(baseFragment).commit();
        }
    }

    /**
     * Requests data for the new period and updates the subtitle. The period is not written back to
     * preferences here, so onCreate still reads the previously stored value next time.
     */
    @Override
    public void onPeriodSelected(int periodId) {
        klinePeriod = periodId;
        kLinePresenter.getKLineData(periodId);
        tvSubTitle.setText(periodTitle[klinePeriod]);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_kline;
    }
}
