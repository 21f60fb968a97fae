/*
 * Shows one pad of the home market screen as a web page, a block of text, or a quote table whose
 * fixed first column (rvStockName) and remaining columns (rvStockMarket) scroll in step.
 * onSelected records the pad and calls getData once the view exists, or defers the call to
 * onViewCreated through needInitData. getData either loads a page into wvContent or asks
 * MarketPresenter for data, which comes back through onTextMarket, onStockTitles and
 * onStockQuotes. Titles prefixed "++" start a group of alternate columns and "+" titles join the
 * latest group; each group shows one member at a time, and tapping its header switches to the
 * next. Changed cells are repainted by notifyItemCellChanged and queued in changeCells, where
 * TimekeepHandler recolors them about three seconds later.
 */
package com.dravonia.jkx.main.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.main.home.bean.ChangeColorStockCellsInfo;
import com.dravonia.jkx.main.home.presenter.MarketPresenter;
import com.dravonia.jkx.main.home.viewer.MarketViewer;
import com.dravonia.jkx.main.kline.KLineActivity;
import com.dravonia.jkx.server.color.ColorManager;
import com.dravonia.jkx.server.serverconfig.data.PadItem;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RtMarketFragment extends BaseFragment implements MarketViewer {

    @BindView(R.id.tv_type_name)
    TextView tvTypeName;
    @BindView(R.id.ll_type_names)
    LinearLayout llTypeNames;
    @BindView(R.id.rv_stock_name)
    RecyclerView rvStockName;
    @BindView(R.id.rv_stock_market)
    RecyclerView rvStockMarket;
    @BindView(R.id.sv_content)
    ScrollView svContent;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.wv_content)
    WebView wvContent;
    /**
     * The pad on screen; its pageCode is the key for presenter requests and cancellation, and is
     * loaded as a page when it starts with "http".
     */
    private PadItem padItem;

    /**
     * Set when data is wanted while no view exists, and again in onDestroyView, so onViewCreated
     * loads data; getData clears it.
     */
    private boolean needInitData = false;
    /**
     * True from onViewCreated until onDestroyView; the refresh handler and onStockTitles check it
     * before touching views.
     */
    private boolean isViewCreate = false;

    /**
     * Index 0 is the fixed name column (tvTypeName and rvStockName); a title at index k is child
     * k-1 of llTypeNames and tvCells[k-1] in each MarketViewHolder.
     */
    private List<StockTitleItem> titleItemList;
    private List<StockQuoteItem> stockQuoteItems;
    /**
     * Pixel width of the digit "8" in the header font; with titleWidth 6, an 8 measuring 20px and
     * left padding 10px, a column is 6*20+10 = 130px wide.
     */
    private float unitWidth;
    /**
     * One list per "++" group, holding that title's index first and then the indexes of the "+"
     * titles that follow it.
     */
    private List<List<Integer>> groupTitlePosition;
    /**
     * Parallel to groupTitlePosition: entry k is the title index now visible in group k.
     */
    private List<Integer> showGroupTitlePosition;
    /**
     * Cells waiting for their color reset; both writers lock ChangeColorStockCellsInfo.class
     * around it.
     */
    private List<ChangeColorStockCellsInfo> changeCells;

    public boolean isViewCreate() {
        return isViewCreate;
    }

    @Override
    public int getLayoutRes() {
        // The same preference chooses the large row layout in both adapters, so header and row
        // text sizes stay matched.
        if (SPUtil.getBoolean("home_page_text_size",false)) {
            return R.layout.fragment_rt_market_big;
        } else {
            return R.layout.fragment_rt_market;
        }
    }

    @Override
    public void initView() {
        // Measured before any header or row is sized, because every column width is a multiple of
        // it.
        unitWidth = tvTypeName.getPaint().measureText("8");
        rvStockName.setLayoutManager(new LinearLayoutManager(getContext()));
        rvStockMarket.setLayoutManager(new LinearLayoutManager(getContext()));
        // getData calls initView on every load, so old listeners are cleared first; two copies on
        // one list would scroll its partner twice per move.
        rvStockName.clearOnScrollListeners();
        rvStockName.addOnScrollListener(onScrollListener);
        rvStockMarket.clearOnScrollListeners();
        rvStockMarket.addOnScrollListener(onScrollListener);

        // The dividers are added only once, or each reload would widen the gap between rows.
        if (rvStockName.getItemDecorationCount() > 0) return;
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_market_underline);
        divider.setDrawable(drawable);
        rvStockName.addItemDecoration(divider);
        DividerItemDecoration marketDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable marketDrawable = getResources().getDrawable(R.drawable.shape_market_underline);
        marketDivider.setDrawable(marketDrawable);
        rvStockMarket.addItemDecoration(marketDivider);
    }

    /**
     * Message 0 reloads data while the view is alive; onSelected posts it five seconds after a
     * loaded pad is reselected, and notifyItemCellChanged removes any pending one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isViewCreate || rvStockMarket == null) {
                return;
            }
            getData();
        }
    };

    //点击type name更改联动数据显示,type name折叠展开
    private void initTypeNamesView() {
        // Title 0 lives in tvTypeName, outside llTypeNames, so the loop below starts at 1 and
        // changeCellVisibility subtracts 1 to find a header.
        tvTypeName.setWidth((int) (titleItemList.get(0).titleWidth * unitWidth + tvTypeName.getPaddingLeft()));
        tvTypeName.setText(titleItemList.get(0).titleName);

        // Old headers are removed so llTypeNames children line up with the current titleItemList.
        llTypeNames.removeAllViews();

        for (int i = 1; i < titleItemList.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setBackground(getResources().getDrawable(R.drawable.market_type_name_bg));
            textView.setPadding(tvTypeName.getPaddingLeft(), 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.colorMarketTypeText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTypeName.getTextSize());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(titleItemList.get(i).titleName);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (titleItemList.get(i).titleWidth * unitWidth + tvTypeName.getPaddingLeft()), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginStart(Utils.dpToPx(1));
            llTypeNames.addView(textView, params);

            // A header in any group is marked selected and made tappable, and stays visible only
            // if it is its group's shown member; with groups [[2,3,4]] and shown [2], headers 3
            // and 4 are hidden.
            for (int j = 0; j < groupTitlePosition.size(); j++) {
                if (groupTitlePosition.get(j).contains(i)) {
                    textView.setSelected(true);
                    // The title index, read back by the click handler.
                    textView.setTag(i);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeCellVisibility((Integer) v.getTag());
                        }
                    });
                    if (!showGroupTitlePosition.contains(i)) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    //联动数据集内部切换显示
    private void changeCellVisibility(int position) {
        // Title 0 has no header in llTypeNames, so zero or less would reach getChildAt(-1).
        if (position <= 0) {
            return;
        }
        // The tapped group moves to position+1 when that index belongs to it, otherwise wraps to
        // its first member: in group [2,3,4], tapping 3 shows 4 and tapping 4 shows 2.
        for (int i = 0; i < groupTitlePosition.size(); i++) {
            List<Integer> grouptitle = groupTitlePosition.get(i);
            if (grouptitle.contains(position)) {
                int next = 0;
                if (groupTitlePosition.get(i).contains(position + 1)) {
                    next = position + 1;
                } else {
                    next = groupTitlePosition.get(i).get(0);
                }
                showGroupTitlePosition.set(i, next);
                llTypeNames.getChildAt(position - 1).setVisibility(View.GONE);
                llTypeNames.getChildAt(next - 1).setVisibility(View.VISIBLE);
            }
        }
        // Rebinding every row makes initData show the cell column that matches the newly visible
        // header.
        rvStockMarket.getAdapter().notifyDataSetChanged();
    }

    //标量组与联动内容的recycle
    private void initMarketView() {
        // A new quote list starts with no pending color resets.
        changeCells = new ArrayList<>();
        // The first run creates both adapters; later runs refresh the existing ones instead of
        // replacing them.
        rvStockMarket.post(new Runnable() {
            @Override
            public void run() {
                if (rvStockName.getAdapter() != null){
                    rvStockName.getAdapter().notifyDataSetChanged();
                } else {
                    rvStockName.setAdapter(new MarketNameAdapter());
                }

                if (rvStockMarket.getAdapter() != null){
                    rvStockMarket.getAdapter().notifyDataSetChanged();
                } else {
                    rvStockMarket.setAdapter(new MarketAdapter());
                }
            }
        });
    }

    /**
     * Reselecting the current pad with titles and quotes already loaded only schedules a refresh
     * in 5000 ms; any other case switches pads and loads now, or when the view is created.
     */
    public void onSelected(PadItem padItem) {
        if (padItem.equals(this.padItem)) {
            if (stockQuoteItems != null && stockQuoteItems.size() > 0
                    && titleItemList != null && titleItemList.size() > 0){
                handler.sendEmptyMessageDelayed(0, 1000 * 5);
                return;
            }
        }
        this.padItem = padItem;
        if (isViewCreate) {
            getData();
        } else {
            needInitData = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreate = true;
        if (needInitData) {
            getData();
        }
    }

    /**
     * Each call ends in one of three ways: pageCode as a page, padUrl as a page when page rights
     * are missing, or a presenter request.
     */
    private void getData() {
        if (padItem == null){
            return;
        }
        needInitData = false;
        String username = SPUtil.getString("user_name", "");
        String preImei = SPUtil.getString("pre_imei", "");
        String nonce = SPUtil.getString("nonce", "");

        // The pad's own page is shown in wvContent and no presenter request is made.
        if (padItem.pageCode.startsWith("http")){
            wvContent.setVisibility(View.VISIBLE);
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            // %u% becomes "<user_name>-<pre_imei>" and %sid% the stored nonce. padItem keeps its
            // placeholders, so a later call fills in the user and session of that time.
            String url = padItem.pageCode.replace("%u%", username+"-"+preImei);
            url = url.replace("%sid%", nonce);
            wvContent.loadUrl(url);
            return;
        }

        // padId must be numeric; Integer.parseInt throws NumberFormatException otherwise.
        if (!JkxApplication.getInstance().getUserRight().hasPageRight(Integer.parseInt(padItem.padId))){
            wvContent.setVisibility(View.VISIBLE);
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            // Without page rights, padUrl is shown with the same %u% and %sid% substitution as
            // above.
            String url = padItem.padUrl.replace("%u%", username+"-"+preImei);
            url = url.replace("%sid%", nonce);
            wvContent.loadUrl(url);
            return;
        } else {
            // Hiding the web view reveals the table or text behind it.
            wvContent.setVisibility(View.GONE);
        }

        // initView runs again so unitWidth follows the current header font before titles arrive.
        initView();
        // Results come back through onTextMarket, onStockTitles and onStockQuotes.
        MarketPresenter.getInstance().getMarketInfo(padItem.pageCode, this);
    }

    @Override
    public void onTextMarket(String text) {
        // Text pads hide the header row; onStockTitles shows it again.
        svContent.setVisibility(View.VISIBLE);
        tvTypeName.setVisibility(View.GONE);
        tvContent.setText(text);
    }

    @Override
    public void onStockTitles(List<StockTitleItem> titleItems) {
        if (!isViewCreate){
            return;
        }
        // Groups are rebuilt on each title list, so every group starts by showing its "++" member.
        groupTitlePosition = new ArrayList<>();
        showGroupTitlePosition = new ArrayList<>();
        svContent.setVisibility(View.GONE);
        tvTypeName.setVisibility(View.VISIBLE);

        if (titleItems != null && titleItems.size() > 0) {
            for (int i = 0; i < titleItems.size(); i++) {
                StockTitleItem titleItem = titleItems.get(i);
                // "++" is tested first because "++x" also starts with "+"; titles [Name, ++A, +B,
                // C, ++D, +E] become A, B, C, D, E with groups [[1,2],[4,5]] and shown [1,4],
                // while C belongs to no group and is always visible.
                if (titleItem.titleName.startsWith("++")){
                    // The prefix is removed from the received item object itself.
                    titleItem.titleName = titleItem.titleName.substring(2, titleItem.titleName.length());
                    List<Integer> group = new ArrayList<>();
                    group.add(i);
                    groupTitlePosition.add(group);
                    showGroupTitlePosition.add(i);
                } else if (titleItem.titleName.startsWith("+")){
                    titleItem.titleName = titleItem.titleName.substring(1, titleItem.titleName.length());
                    // A "+" title must come after a "++" title; before any group exists, get(-1)
                    // throws IndexOutOfBoundsException.
                    groupTitlePosition.get(groupTitlePosition.size()-1).add(i);
                }
            }
            // An empty or null list leaves the previous titleItemList and headers in place.
            this.titleItemList = titleItems;
            initTypeNamesView();
        }
    }

    @Override
    public void onStockQuotes(List<StockQuoteItem> stockQuoteItems) {
        // Stored even without a view, because the adapters' getItemCount reads this field.
        this.stockQuoteItems = stockQuoteItems;

        if (rvStockMarket != null){
            // Each quote list starts its own recolor loop: first tick after 30 ms, then every 300
            // ms.
            TimekeepHandler timekeepHandler = new TimekeepHandler(RtMarketFragment.this);
            timekeepHandler.sendEmptyMessageDelayed(1, 30);
            initMarketView();
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; the loop stops and clears
     * its queue once the fragment is gone or its market list is no longer bound.
     */
    private static class TimekeepHandler extends Handler{
        WeakReference<RtMarketFragment> rtMarketFragment;
        public TimekeepHandler(RtMarketFragment fragment) {
            rtMarketFragment = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rtMarketFragment.get() == null || rtMarketFragment.get().rvStockMarket == null){
                removeCallbacksAndMessages(null);
                return;
            }
            // Removing before re-sending keeps one pending tick per handler.
            removeMessages(1);
            synchronized (ChangeColorStockCellsInfo.class){
                sendEmptyMessageDelayed(1,300);
                Iterator<ChangeColorStockCellsInfo> iterator = rtMarketFragment.get().changeCells.iterator();
                while (iterator.hasNext()){
                    ChangeColorStockCellsInfo info = iterator.next();
                    // An entry stamped at 10000 ms is skipped by a tick at 12900 and recolored and
                    // dropped by the first tick at 13000 or later, so the reset lands 3.0 to 3.3 s
                    // after the change.
                    if (System.currentTimeMillis() - info.timeMillis >= 1000*3){
                        rtMarketFragment.get().notifyItemCellColorChanged(info.position, info.cells);
                        iterator.remove();
                    }
                }
            }
        }
    }

    public List<StockQuoteItem> getStockQuoteItems() {
        return stockQuoteItems;
    }

    /**
     * Only a row bound on screen is updated at once; off-screen rows pick up new values when
     * bound. A view is matched by the cellId of the StockCellItem tag that initData set, and
     * tvCells[i] takes title i+1.
     */
    public void notifyItemCellChanged(int position, List<StockCellItem> cells) {
        //记录变化的单元格,3秒后恢复原有字体颜色
        handler.removeMessages(0);
        synchronized (ChangeColorStockCellsInfo.class){
            ChangeColorStockCellsInfo info = new ChangeColorStockCellsInfo(position, cells);
            changeCells.add(info);
        }
        MarketViewHolder viewHolder = (MarketViewHolder) rvStockMarket.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.tvCells != null) {
            for (int i = 0; i < viewHolder.tvCells.size(); i++) {
                for (int j = 0; j <cells.size(); j++) {
                    StockCellItem stockCellItem = (StockCellItem) viewHolder.tvCells.get(i).getTag();
                    if (stockCellItem != null && stockCellItem.cellId == cells.get(j).cellId){
                        viewHolder.tvCells.get(i).setText(getCellText(titleItemList.get(i + 1), cells.get(j)));
                        viewHolder.tvCells.get(i).setTextColor(ColorManager.shareInstance().getCellColor(titleItemList.get(i + 1), cells.get(j)));
                    }
                }
            }
        }
    }

    /**
     * Called by TimekeepHandler; matches cells the same way as notifyItemCellChanged but sets only
     * the color from ColorManager, leaving the text.
     */
    public void notifyItemCellColorChanged(int position, List<StockCellItem> cells) {
        if (rvStockMarket == null){
            return;
        }
        MarketViewHolder viewHolder = (MarketViewHolder) rvStockMarket.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder.tvCells != null) {
            for (int i = 0; i < viewHolder.tvCells.size(); i++) {
                for (int j = 0; j <cells.size(); j++) {
                    StockCellItem stockCellItem = (StockCellItem) viewHolder.tvCells.get(i).getTag();
                    if (stockCellItem != null && stockCellItem.cellId == cells.get(j).cellId){
                        viewHolder.tvCells.get(i).setTextColor(ColorManager.shareInstance().getCellColor(titleItemList.get(i + 1), cells.get(j)));
                    }
                }
            }
        }
    }

    /**
     * Linear search for the first cell whose cellId equals the title's titleId; null when none
     * matches, which getCellText shows as "".
     */
    private StockCellItem getStockCell(List<StockCellItem> cellList, StockTitleItem titleItem){
        for (int i = 0; i < cellList.size(); i++) {
            if(cellList.get(i).cellId == titleItem.titleId){
                return cellList.get(i);
            }
        }
        return null;
    }

    public String getCellText(StockTitleItem titleItem, StockCellItem cellItem){
        if (cellItem == null){
            return "";
        }
        // 时间列: 内容为秒级时间戳
        if (titleItem.titleId == 9){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                long timeMillis = (Long.parseLong(cellItem.cellContent) * 1000) - (1000 *3600 * 8);
                return format.format(new Date(timeMillis));
            } catch (NumberFormatException e) {
                // Non-numeric content logs the trace and falls through to an empty string.
                e.printStackTrace();
            }
            return "";
        }
        return cellItem.cellContent;
    }

    /**
     * Requests are keyed by pageCode, so without a pad there is nothing to cancel.
     */
    public void cancelDataRequest(){
        if (padItem != null){
            MarketPresenter.getInstance().cancelDataRequest(padItem.pageCode);
        }
    }

    @Override
    public void onDestroyView() {
        // needInitData is set so the next onViewCreated reloads, and the pending request is
        // cancelled so its callbacks do not find a destroyed view.
        isViewCreate = false;
        needInitData = true;
        if (padItem != null){
            MarketPresenter.getInstance().cancelDataRequest(padItem.pageCode);
        }
        super.onDestroyView();
    }

    /**
     * stockCodeId of the highlighted row, "" for none; both adapters read it so the name half and
     * the data half of a row highlight together.
     */
    private String selectedQuoteId = "";
    //标量和联动
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView.equals(rvStockMarket)){
                rvStockName.removeOnScrollListener(this);
                rvStockName.scrollBy(dx, dy);
                rvStockName.addOnScrollListener(this);
            } else {
                rvStockMarket.removeOnScrollListener(this);
                rvStockMarket.scrollBy(dx, dy);
                rvStockMarket.addOnScrollListener(this);
            }
        }
    };

    //标量
    public class MarketNameAdapter extends RecyclerView.Adapter<MarketNameViewHolder>{

        @Override
        public MarketNameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (SPUtil.getBoolean("home_page_text_size",false)) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_market_big, viewGroup, false);
                return new MarketNameViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_market, viewGroup, false);
                return new MarketNameViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(MarketNameViewHolder marketViewHolder, int i) {
            // This list shows only column 0 of each quote.
            StockQuoteItem stockQuoteItem = stockQuoteItems.get(i);
            StockCellItem stockCellItem = getStockCell(stockQuoteItem.getCellList(), titleItemList.get(0));
            marketViewHolder.tvCell.setText(getCellText(titleItemList.get(0), stockCellItem));
            marketViewHolder.tvCell.setTextColor(ColorManager.shareInstance().getCellColor(titleItemList.get(0), stockCellItem));
            if (selectedQuoteId.equals(stockQuoteItem.stockCodeId)){
                marketViewHolder.llRoot.setSelected(true);
            } else {
                marketViewHolder.llRoot.setSelected(false);
            }
            marketViewHolder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // First tap highlights a row; a tap on the highlighted row clears the
                    // highlight and opens KLineActivity. Both lists are refreshed so other rows
                    // lose their highlight.
                    if (selectedQuoteId.equals(stockQuoteItem.stockCodeId)){
                        selectedQuoteId = "";
                        marketViewHolder.llRoot.setSelected(false);
                        startActivity(KLineActivity.getGotoIntent(getContext(), stockQuoteItem));
                    } else {
                        selectedQuoteId = stockQuoteItem.stockCodeId;
                        marketViewHolder.llRoot.setSelected(true);
                    }
                    rvStockMarket.getAdapter().notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Empty until onStockQuotes stores a list.
            if (stockQuoteItems != null) {
                return stockQuoteItems.size();
            }
            return 0;
        }

    }

    public class MarketNameViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_cell)
        TextView tvCell;
        @BindView(R.id.ll_root)
        LinearLayout llRoot;

        public MarketNameViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The name list reuses the market row layout; the root is forced to full width so the
            // name fills the fixed column.
            ViewGroup.LayoutParams params = llRoot.getLayoutParams();
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            llRoot.setLayoutParams(params);
        }
    }

    //联动
    public class MarketAdapter extends RecyclerView.Adapter<MarketViewHolder> {

        @Override
        public MarketViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (SPUtil.getBoolean("home_page_text_size",false)) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_market_big, viewGroup, false);
                return new MarketViewHolder(view);
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_market, viewGroup, false);
                return new MarketViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(MarketViewHolder marketViewHolder, int i) {

            // The quote is set before initData, which reads it.
            marketViewHolder.stockQuoteItem = stockQuoteItems.get(i);
            marketViewHolder.initData();
            if (selectedQuoteId.equals(marketViewHolder.stockQuoteItem.stockCodeId)){
                marketViewHolder.llRoot.setSelected(true);
            } else {
                marketViewHolder.llRoot.setSelected(false);
            }

            marketViewHolder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedQuoteId.equals(marketViewHolder.stockQuoteItem.stockCodeId)){
                        selectedQuoteId = "";
                        marketViewHolder.llRoot.setSelected(false);
                        // Same select-then-open behavior as the name list, with the same
                        // selectedQuoteId.
                        startActivity(KLineActivity.getGotoIntent(getContext(), marketViewHolder.stockQuoteItem));
                    } else {
                        selectedQuoteId = marketViewHolder.stockQuoteItem.stockCodeId;
                        marketViewHolder.llRoot.setSelected(true);
                    }
                    rvStockName.getAdapter().notifyDataSetChanged();
                    MarketAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (stockQuoteItems != null && stockQuoteItems.size() > 0) {
                return stockQuoteItems.size();
            }
            return 0;
        }

    }

    public class MarketViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_cell)
        TextView tvCell;
        @BindView(R.id.ll_root)
        LinearLayout llRoot;

        /**
         * Set in onBindViewHolder before each initData call.
         */
        StockQuoteItem stockQuoteItem;
        List<TextView> tvCells;

        public MarketViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCells = new ArrayList<>();
            ButterKnife.bind(this, itemView);
            // Cells are built from titleItemList, so titles must be loaded before the adapter
            // creates holders.
            initView();
        }

        private void initView(){
            // Views from an earlier build are removed first so rebuilding never stacks extra cells
            // in the row.
            for (int i = 0; i < tvCells.size(); i++) {
                llRoot.removeView(tvCells.get(i));
            }
            tvCells.clear();

            //当前显示内容控件
            for (int i = 1; i < titleItemList.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setPadding(tvCell.getPaddingLeft(), 0, 0, 0);
                textView.setTextColor(getResources().getColor(R.color.colorMarketTypeText));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvCell.getTextSize());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (titleItemList.get(i).titleWidth * unitWidth + tvCell.getPaddingLeft()), RecyclerView.LayoutParams.MATCH_PARENT);
                params.setMarginStart(Utils.dpToPx(1));
                llRoot.addView(textView, params);
                tvCells.add(textView);
            }

            // The layout's own tvCell is hidden here because column 0 is shown by rvStockName.
            tvCell.setVisibility(View.GONE);
        }

        public void initData(){
            // After initView, tvCells holds one view fewer than titleItemList, so this check calls
            // initView on every bind and the cells follow the current titles and widths.
            if (titleItemList.size() != tvCells.size()){
                initView();
            }

            List<StockCellItem> stockCellItems = stockQuoteItem.getCellList();
            for (int i = 0; i < titleItemList.size() - 1; i++) {
                StockTitleItem titleItem = titleItemList.get(i + 1);
                StockCellItem stockCellItem = getStockCell(stockCellItems, titleItem);
                tvCells.get(i).setText(getCellText(titleItem, stockCellItem));
                tvCells.get(i).setTextColor(ColorManager.shareInstance().getCellColor(titleItem, stockCellItem));
                // The tag lets notifyItemCellChanged and notifyItemCellColorChanged find this view
                // by cellId.
                tvCells.get(i).setTag(stockCellItem);
                // A grouped column is visible only while it is its group's shown member; columns
                // in no group keep their visibility.
                for (int j = 0; j < groupTitlePosition.size(); j++) {
                    if (groupTitlePosition.get(j).contains(i + 1)){
                        if (showGroupTitlePosition.contains(i + 1)){
                            tvCells.get(i).setVisibility(View.VISIBLE);
                        } else {
                            tvCells.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
