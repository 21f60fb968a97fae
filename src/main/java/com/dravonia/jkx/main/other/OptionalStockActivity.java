/*
 * Displays a list of stock quotes as two side-by-side RecyclerViews: one for the first title
 * column, and one scrolling grid of the remaining columns, both fed by OptionalPresenter through
 * the OptionalViewer callbacks. onStockTitles parses the header titles into switchable column
 * groups and builds the header row. onStockQuotes installs both adapters and starts
 * TimekeepHandler. notifyItemCellChanged updates visible cells and queues them so the handler can
 * restore their colour three seconds later. Both adapters share the highlight and delete-selection
 * state, so each change refreshes both lists, and titles must arrive before quotes because holders
 * are built from titleItemList.
 */
package com.dravonia.jkx.main.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.main.home.bean.ChangeColorStockCellsInfo;
import com.dravonia.jkx.main.kline.KLineActivity;
import com.dravonia.jkx.main.other.presenter.OptionalPresenter;
import com.dravonia.jkx.main.other.viewer.OptionalViewer;
import com.dravonia.jkx.server.color.ColorManager;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTitleItem;
import com.dravonia.jkx.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OptionalStockActivity extends BaseActivity implements OptionalViewer {
    @BindView(R.id.tv_type_name)
    TextView tvTypeName;
    @BindView(R.id.ll_type_names)
    LinearLayout llTypeNames;

    @BindView(R.id.rv_stock_name)
    RecyclerView rvStockName;
    @BindView(R.id.rv_stock_market)
    RecyclerView rvStockMarket;
    @BindView(R.id.rl_delete)
    RelativeLayout rlDelete;
    @BindView(R.id.tv_selected_all)
    TextView tvSelectedAll;
    /**
     * Index 0 is the column shown in rvStockName; indexes 1 and up are the market columns, so
     * title i maps to header child i-1 and to tvCells entry i-1.
     */
    private List<StockTitleItem> titleItemList;
    /**
     * Pixel width of the digit "8" in the header font; each title's titleWidth is multiplied by it
     * to get a column width.
     */
    private float unitWidth;

    private List<StockQuoteItem> stockQuoteItems;
    private OptionalPresenter optionalPresenter;

    /**
     * Id of the highlighted row in normal mode; the empty string means no row is highlighted.
     */
    private String selectedQuoteId = "";

    /**
     * stockCodeIds ticked in delete mode; it is created once in onCreate and only cleared
     * afterwards, never replaced.
     */
    private List<String> deleteQuoteIds;

    private boolean isDeleteMode = false;

    /**
     * One list of title indexes per group, e.g. titles [Name, ++A, +B, +C, D] give [[1, 2, 3]],
     * and only one column of each group is shown at a time.
     */
    private List<List<Integer>> groupTitlePosition;
    /**
     * Parallel to groupTitlePosition: entry j is the title index currently shown for group j,
     * initially the group's first title.
     */
    private List<Integer> showGroupTitlePosition;
    /**
     * Recently changed rows waiting for their colour reset; it is read by TimekeepHandler and
     * written by notifyItemCellChanged, both under the ChangeColorStockCellsInfo.class lock.
     */
    private List<ChangeColorStockCellsInfo> changeCells;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before the presenter exists, so no presenter callback can reach views that
        // are not yet configured.
        initView();
        optionalPresenter = new OptionalPresenter(this);
        deleteQuoteIds = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting data on every resume reloads the list after returning from other screens,
        // such as AddOptionalActivity.
        optionalPresenter.getMarketInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Server notifications are registered only between onStart and onStop, so cell updates
        // arrive only while the screen is visible.
        optionalPresenter.addServerNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        optionalPresenter.removeServerNotification();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_optional_stock;
    }

    public void initView() {
        // The measurement takes tvTypeName's text size, so every computed column width follows the
        // header font.
        unitWidth = tvTypeName.getPaint().measureText("8");
        rvStockName.setLayoutManager(new LinearLayoutManager(this));
        rvStockMarket.setLayoutManager(new LinearLayoutManager(this));
        // Clearing first keeps one shared listener per list, even if initView runs again.
        rvStockName.clearOnScrollListeners();
        rvStockName.addOnScrollListener(onScrollListener);
        rvStockMarket.clearOnScrollListeners();
        rvStockMarket.addOnScrollListener(onScrollListener);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Each list gets its own decoration instance rather than sharing one object between two
        // RecyclerViews.
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_market_underline));

        rvStockName.addItemDecoration(itemDecoration);

        DividerItemDecoration marketItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        marketItemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_market_underline));

        rvStockMarket.addItemDecoration(marketItemDecoration);
    }

    // Keeps the name list and the market list scrolling together
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The listener removes itself from the other list before scrollBy, so the mirrored
            // scroll does not fire back into this list and loop forever; it is then re-added.
            if (recyclerView.equals(rvStockMarket)) {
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

    private void initTypeNamesView() {
        // Example: titleWidth 6, unitWidth 20px and left padding 10px give a width of 6*20+10 =
        // 130px.
        tvTypeName.setWidth((int) (titleItemList.get(0).titleWidth * unitWidth + tvTypeName.getPaddingLeft()));
        tvTypeName.setText(titleItemList.get(0).titleName);

        // Clearing makes a repeated onStockTitles rebuild the row instead of appending; after this
        // loop, child k is the header for title k+1.
        llTypeNames.removeAllViews();
        for (int i = 1; i < titleItemList.size(); i++) {
            TextView textView = new TextView(this);
            textView.setBackground(getResources().getDrawable(R.drawable.market_type_name_bg));
            textView.setPadding(tvTypeName.getPaddingLeft(), 0, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.colorMarketTypeText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTypeName.getTextSize());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(titleItemList.get(i).titleName);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (titleItemList.get(i).titleWidth * unitWidth + tvTypeName.getPaddingLeft()), ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMarginStart(Utils.dpToPx(1));
            llTypeNames.addView(textView, layoutParams);
            // Grouped headers get the selected background state and a click handler that cycles
            // the group; all titles except the one currently shown are hidden.
            for (int j = 0; j < groupTitlePosition.size(); j++) {
                if (groupTitlePosition.get(j).contains(i)) {
                    textView.setSelected(true);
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

    // Switches a title group to its next column, wrapping to the first one
    private void changeCellVisibility(int titlePosition) {
        // Title 0 lives in tvTypeName, not llTypeNames, so it cannot be switched.
        if (titlePosition <= 0) {
            return;
        }
        for (int j = 0; j < groupTitlePosition.size(); j++) {
            if (groupTitlePosition.get(j).contains(titlePosition)) {
                // Example with group [1, 2, 3]: clicking 1 shows 2, and clicking 3 finds no 4 in
                // the group and wraps to 1.
                int position = titlePosition + 1;
                if (!groupTitlePosition.get(j).contains(position)) {
                    position = groupTitlePosition.get(j).get(0);
                }
                showGroupTitlePosition.set(j, position);
                // The minus one converts a title index into a llTypeNames child index.
                llTypeNames.getChildAt(titlePosition - 1).setVisibility(View.GONE);
                llTypeNames.getChildAt(position - 1).setVisibility(View.VISIBLE);
            }
        }
        // The rebind lets MarketViewHolder.initData apply the new showGroupTitlePosition to every
        // row's cells.
        rvStockMarket.getAdapter().notifyDataSetChanged();
    }

    private void initMarketView() {
        // Both adapters are replaced on every quote delivery, and pending colour resets are
        // dropped with the old changeCells list.
        changeCells = new ArrayList<>();
        rvStockName.setAdapter(new MarketNameAdapter());
        rvStockMarket.setAdapter(new MarketAdapter());
    }

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                startActivity(new Intent(this, AddOptionalActivity.class));
                break;
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_delete:
                // The selection is cleared by showDeleteView right after it is passed to the
                // presenter.
                optionalPresenter.delete(deleteQuoteIds);
                showDeleteView(false);
                break;
            case R.id.tv_cancel:
                showDeleteView(false);
                break;
            case R.id.tv_selected_all:
                selectedAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStockTitles(List<StockTitleItem> titleItems) {
        // Groups are rebuilt from scratch on each delivery, because the prefixes are stripped from
        // the names below and cannot be parsed again.
        groupTitlePosition = new ArrayList<>();
        showGroupTitlePosition = new ArrayList<>();
        if (titleItems != null && titleItems.size() > 0) {
            // "++" starts a new title group, "+" adds the title to the last group
            for (int i = 0; i < titleItems.size(); i++) {
                StockTitleItem titleItem = titleItems.get(i);
                // The "++" test must come first, since any "++" name also starts with "+".
                if (titleItem.titleName.startsWith("++")) {
                    titleItem.titleName = titleItem.titleName.substring(2, titleItem.titleName.length());
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(i);
                    groupTitlePosition.add(indexList);
                    showGroupTitlePosition.add(i);
                } else if (titleItem.titleName.startsWith("+")) {
                    titleItem.titleName = titleItem.titleName.substring(1, titleItem.titleName.length());
                    // A "+" title joins the most recently opened group; a name with neither prefix
                    // stays ungrouped and always visible.
                    groupTitlePosition.get(groupTitlePosition.size() - 1).add(i);
                }
            }
            // Nothing is stored or drawn when the list is null or empty, so an earlier header
            // stays in place.
            this.titleItemList = titleItems;
            initTypeNamesView();
        }
    }

    @Override
    public void onStockQuotes(List<StockQuoteItem> quoteItems) {
        stockQuoteItems = quoteItems;
        // First tick after 30 ms; each tick then reschedules itself every 300 ms for as long as
        // the activity is reachable.
        TimekeepHandler handler = new TimekeepHandler(OptionalStockActivity.this);
        handler.sendEmptyMessageDelayed(1, 30);
        initMarketView();
    }

    @Override
    public void notifyItemCellChanged(int position, List<StockCellItem> cells) {
        // The change is recorded even when the row is off screen, so its colour is still reset
        // later.
        synchronized (ChangeColorStockCellsInfo.class) {
            changeCells.add(new ChangeColorStockCellsInfo(position, cells));
        }
        MarketViewHolder marketViewHolder = (MarketViewHolder) rvStockMarket.findViewHolderForAdapterPosition(position);
        // Rows that are not laid out need no patching; initData reads the current cells when they
        // are next bound.
        if (marketViewHolder == null || marketViewHolder.tvCells == null) {
            return;
        }
        for (int i = 0; i < marketViewHolder.tvCells.size(); i++) {
            for (int j = 0; j < cells.size(); j++) {
                StockCellItem stockCellItem = (StockCellItem) (marketViewHolder.tvCells.get(i).getTag());
                // Each tvCells view carries its StockCellItem as a tag, and a cell is matched by
                // cellId; view i uses title i+1 for text and colour.
                if (stockCellItem != null && stockCellItem.cellId == cells.get(j).cellId) {
                    marketViewHolder.tvCells.get(i).setText(getCellText(titleItemList.get(i + 1), cells.get(j)));
                    marketViewHolder.tvCells.get(i).setTextColor(
                            ColorManager.shareInstance().getCellColor(titleItemList.get(i + 1), cells.get(j)));
                }
            }
        }
    }

    /**
     * Called only by TimekeepHandler: it recomputes colours for a visible row from its stored
     * cells and leaves the text alone.
     */
    public void notifyItemCellColorChanged(int position, List<StockCellItem> cells) {
        // The guard returns early if the market list view is null.
        if (rvStockMarket == null) {
            return;
        }
        MarketViewHolder marketViewHolder = (MarketViewHolder) rvStockMarket.findViewHolderForAdapterPosition(position);

        if (marketViewHolder == null || marketViewHolder.tvCells == null) {
            return;
        }
        for (int i = 0; i < marketViewHolder.tvCells.size(); i++) {
            for (int j = 0; j < cells.size(); j++) {
                StockCellItem stockCellItem = (StockCellItem) (marketViewHolder.tvCells.get(i).getTag());
                if (stockCellItem != null && stockCellItem.cellId == cells.get(j).cellId) {
                    marketViewHolder.tvCells.get(i).setTextColor(
                            ColorManager.shareInstance().getCellColor(titleItemList.get(i + 1), cells.get(j)));
                }
            }
        }
    }

    /**
     * Linear search returning the first cell whose cellId equals the title's titleId, or null when
     * the quote has no such cell.
     */
    private StockCellItem getStockCell(List<StockCellItem> cellItems, StockTitleItem titleItem) {
        for (int i = 0; i < cellItems.size(); i++) {
            if (cellItems.get(i).cellId == titleItem.titleId) {
                return cellItems.get(i);
            }
        }
        return null;
    }

    /**
     * A null cell becomes an empty string, so a column with no data stays blank.
     */
    public String getCellText(StockTitleItem item, StockCellItem cellItem) {
        if (cellItem == null) {
            return "";
        }
        // Only the title with id 9 is read as a timestamp and shown as HH:mm; every other title
        // shows cellContent unchanged.
        if (item.titleId == 9) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                // Content is in seconds; shifted back by 8 hours
                long timeMillis = Long.parseLong(cellItem.cellContent) * 1000 - 8 * 3600000;
                // Example: content "3600" gives 3,600,000 − 28,800,000 = −25,200,000 ms, which
                // SimpleDateFormat then renders in the default time zone; content that is not a
                // number returns "".
                return format.format(new Date(timeMillis));
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return cellItem.cellContent;
    }

    public void showDeleteView(boolean isDelete) {
        isDeleteMode = isDelete;
        // Entering or leaving delete mode also starts a fresh, empty selection.
        deleteQuoteIds.clear();
        // The select-all label is reset together with the cleared selection.
        tvSelectedAll.setSelected(false);
        tvSelectedAll.setText("全选");
        // The market list is rebound only when a highlight existed; the name list is always
        // rebound because its tick icons depend on isDeleteMode.
        if (!selectedQuoteId.isEmpty()) {
            selectedQuoteId = "";
            rvStockMarket.getAdapter().notifyDataSetChanged();
        }
        rvStockName.getAdapter().notifyDataSetChanged();
        if (isDelete) {
            rlDelete.setVisibility(View.VISIBLE);
        } else {
            rlDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles one id and returns true when it was added. The select-all label flips whenever the
     * count reaches or leaves stockQuoteItems.size(), which assumes the ids in stockQuoteItems are
     * distinct.
     */
    public boolean selectedItem(String quoteId) {
        if (deleteQuoteIds.contains(quoteId)) {
            // The check runs before removal: if every row was ticked, removing one means the list
            // is no longer all selected.
            if (deleteQuoteIds.size() == stockQuoteItems.size()) {
                tvSelectedAll.setSelected(false);
                tvSelectedAll.setText("全选");
            }
            deleteQuoteIds.remove(quoteId);
            rvStockName.getAdapter().notifyDataSetChanged();
            return false;
        } else {
            deleteQuoteIds.add(quoteId);
            if (deleteQuoteIds.size() == stockQuoteItems.size()) {
                tvSelectedAll.setSelected(true);
                tvSelectedAll.setText("全不选");
            }
            rvStockName.getAdapter().notifyDataSetChanged();
            return true;
        }
    }

    public void selectedAll() {
        // With everything ticked, the call clears the selection; otherwise it replaces any partial
        // selection with all ids, so no duplicates are added.
        if (deleteQuoteIds.size() == stockQuoteItems.size()) {
            deleteQuoteIds.clear();
            tvSelectedAll.setSelected(false);
            tvSelectedAll.setText("全选");
        } else {
            deleteQuoteIds.clear();
            for (int i = 0; i < stockQuoteItems.size(); i++) {
                deleteQuoteIds.add(stockQuoteItems.get(i).stockCodeId);
            }
            tvSelectedAll.setSelected(true);
            tvSelectedAll.setText("全不选");
        }

        rvStockName.getAdapter().notifyDataSetChanged();
    }

    // Periodically resets the colour of cells changed more than 3 seconds ago
    private static class TimekeepHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued; the
         * handler then stops itself.
         */
        WeakReference<OptionalStockActivity> activity;

        public TimekeepHandler(OptionalStockActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() == null) {
                this.removeCallbacksAndMessages(null);
                return;
            }
            // Removing first keeps at most one pending tick, even when another handler instance or
            // a manual message already queued one.
            this.removeMessages(1);
            synchronized (ChangeColorStockCellsInfo.class) {
                // The next tick is queued before the scan, so the 300 ms cycle continues whatever
                // the scan does.
                this.sendEmptyMessageDelayed(1, 300);
                Iterator<ChangeColorStockCellsInfo> iterator = activity.get().changeCells.iterator();
                while (iterator.hasNext()) {
                    ChangeColorStockCellsInfo next = iterator.next();
                    // Example: an entry stamped 3,100 ms ago is reset and removed, while one
                    // stamped 2,900 ms ago waits for a later tick.
                    if (System.currentTimeMillis() - next.timeMillis >= 3000) {
                        activity.get().notifyItemCellColorChanged(next.position, next.cells);
                        iterator.remove();
                    }
                }
            }
        }
    }

    public class MarketViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_cell)
        TextView tvCell;
        @BindView(R.id.ll_root)
        LinearLayout llRoot;

        /**
         * tvCells entry i shows title i+1, in header order.
         */
        List<TextView> tvCells = new ArrayList<>();

        /**
         * Set by MarketAdapter.onBindViewHolder before initData runs.
         */
        StockQuoteItem stockQuoteItem;

        public MarketViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // One cell per title after the first, sized like its header so the columns line up.
            // titleItemList must already be set by onStockTitles when the adapter creates holders.
            // The template tvCell is hidden.
            for (int i = 1; i < titleItemList.size(); i++) {
                TextView textView = new TextView(itemView.getContext());
                textView.setPadding(tvCell.getPaddingLeft(), 0, 0, 0);
                textView.setTextColor(getResources().getColor(R.color.colorMarketTypeText));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvCell.getTextSize());
                textView.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (titleItemList.get(i).titleWidth * unitWidth + tvCell.getPaddingLeft()), ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMarginStart(Utils.dpToPx(1));
                llRoot.addView(textView, layoutParams);
                tvCells.add(textView);
            }
            tvCell.setVisibility(View.GONE);
        }

        public void initData() {
            List<StockCellItem> cellItems = stockQuoteItem.getCellList();
            for (int i = 0; i < titleItemList.size() - 1; i++) {
                // A missing cell gives blank text and is still tagged as null, so live updates
                // never match that view.
                StockCellItem cell = getStockCell(cellItems, titleItemList.get(i + 1));
                tvCells.get(i).setText(getCellText(titleItemList.get(i + 1), cell));
                tvCells.get(i).setTextColor(
                        ColorManager.shareInstance().getCellColor(titleItemList.get(i + 1), cell));
                // The tag lets notifyItemCellChanged find a view by cellId without knowing the
                // column order.
                tvCells.get(i).setTag(cell);
                // Only grouped columns toggle; ungrouped ones keep the visibility set at creation.
                for (int j = 0; j < groupTitlePosition.size(); j++) {
                    if (groupTitlePosition.get(j).contains(i + 1)) {
                        if (showGroupTitlePosition.contains(i + 1)) {
                            tvCells.get(i).setVisibility(View.VISIBLE);
                        } else {
                            tvCells.get(i).setVisibility(View.GONE);
                        }

                    }
                }
            }
        }
    }

    public class MarketAdapter extends RecyclerView.Adapter<MarketViewHolder> {
        @Override
        public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market, parent, false);
            return new MarketViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MarketViewHolder holder, int position) {
            // The holder keeps the quote so its click listeners act on the row currently bound,
            // not the one first shown.
            holder.stockQuoteItem = stockQuoteItems.get(position);
            holder.initData();
            // The highlight is drawn in both lists for the same stockCodeId, so the two halves of
            // a row match.
            if (selectedQuoteId.equals(holder.stockQuoteItem.stockCodeId)) {
                holder.llRoot.setSelected(true);
            } else {
                holder.llRoot.setSelected(false);
            }

            // Outside delete mode tvCell keeps whatever state it last had; it is hidden in this
            // holder anyway.
            if (isDeleteMode && deleteQuoteIds != null) {
                if (deleteQuoteIds.contains(holder.stockQuoteItem.stockCodeId)) {
                    holder.tvCell.setSelected(false);
                } else {
                    holder.tvCell.setSelected(true);
                }
            }
            // A new listener is attached on every bind, replacing the one from a recycled row.
            holder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDeleteMode) {
                        if (selectedItem(holder.stockQuoteItem.stockCodeId)) {
                            holder.tvCell.setSelected(false);
                        } else {
                            holder.tvCell.setSelected(true);
                        }
                    } else {
                        // The first tap highlights a row; a second tap on the same row clears the
                        // highlight and opens KLineActivity for that quote.
                        if (selectedQuoteId.equals(holder.stockQuoteItem.stockCodeId)) {
                            selectedQuoteId = "";
                            holder.llRoot.setSelected(false);
                            startActivity(KLineActivity.getGotoIntent(OptionalStockActivity.this, holder.stockQuoteItem));
                        } else {
                            selectedQuoteId = holder.stockQuoteItem.stockCodeId;
                            holder.llRoot.setSelected(true);
                        }
                        // Both adapters are refreshed so the previously highlighted row in either
                        // list loses its highlight.
                        rvStockName.getAdapter().notifyDataSetChanged();

                        notifyDataSetChanged();
                    }
                }
            });
            // A long press on any row enters delete mode with an empty selection.
            holder.llRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteView(true);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty or null quote list gives zero rows.
            if (stockQuoteItems != null && stockQuoteItems.size() > 0) {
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

        public MarketNameViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The name list reuses item_market but widens the root to fill its own RecyclerView;
            // no extra cells are added, so only tvCell shows.
            ViewGroup.LayoutParams layoutParams = llRoot.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llRoot.setLayoutParams(layoutParams);
        }
    }

    public class MarketNameAdapter extends RecyclerView.Adapter<MarketNameViewHolder> {
        @Override
        public MarketNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market, parent, false);
            return new MarketNameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MarketNameViewHolder holder, int position) {
            final StockQuoteItem stockQuoteItem = stockQuoteItems.get(position);
            // The name list always shows title 0, found through the same cellId match as the
            // market cells.
            StockCellItem cell = getStockCell(stockQuoteItem.getCellList(), titleItemList.get(0));
            holder.tvCell.setText(getCellText(titleItemList.get(0), cell));
            holder.tvCell.setTextColor(ColorManager.shareInstance().getCellColor(titleItemList.get(0), cell));
            if (selectedQuoteId.equals(stockQuoteItem.stockCodeId)) {
                holder.llRoot.setSelected(true);
            } else {
                holder.llRoot.setSelected(false);
            }

            // In delete mode tvCell gets a tick icon whose selected state follows deleteQuoteIds;
            // leaving the mode removes the icon.
            if (isDeleteMode) {
                holder.tvCell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selected_icon, 0, 0, 0);
                if (deleteQuoteIds.contains(stockQuoteItem.stockCodeId)) {
                    holder.tvCell.setSelected(true);
                } else {
                    holder.tvCell.setSelected(false);
                }
            } else {
                holder.tvCell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Same tap and long-press rules as MarketAdapter, so tapping either half of a row
            // behaves the same.
            holder.llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDeleteMode) {
                        if (selectedItem(stockQuoteItem.stockCodeId)) {
                            holder.tvCell.setSelected(false);
                        } else {
                            holder.tvCell.setSelected(true);
                        }
                    } else {
                        if (selectedQuoteId.equals(stockQuoteItem.stockCodeId)) {
                            selectedQuoteId = "";
                            holder.llRoot.setSelected(false);
                            startActivity(KLineActivity.getGotoIntent(OptionalStockActivity.this, stockQuoteItem));
                        } else {
                            selectedQuoteId = stockQuoteItem.stockCodeId;
                            holder.llRoot.setSelected(true);
                        }
                        // The market list is rebound first, then this one, so both show the new
                        // highlight.
                        rvStockMarket.getAdapter().notifyDataSetChanged();
                        notifyDataSetChanged();
                    }
                }
            });

            holder.llRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteView(true);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count equals the quote list size, and zero when the list is null.
            if (stockQuoteItems != null) {
                return stockQuoteItems.size();
            }
            return 0;
        }
    }


}
