/*
 * Quote panel showing twenty-one cells of one selected stock, each read from the StockQuoteItem's
 * cell list by numeric cell id. onSelected stores the quote and renders it in full, deferring to
 * initView if the view does not exist yet; onRefreshData merges pushed cell contents into that
 * stored quote and rewrites only the matching text views in a highlight colour. A TimekeepHandler,
 * keyed by the text view's index in textViews, restores the normal colour three seconds later.
 * textViews and itemIds are parallel arrays and must keep the same length and order.
 */
package com.dravonia.jkx.main.kline;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;

import java.lang.ref.WeakReference;

public class PositionsFragment extends BaseFragment {


    TextView tvSalePrice;
    TextView tvSaleCount;
    TextView tvBuyPrice;
    TextView tvBuyCount;
    TextView tvNewPrice;
    TextView tvUpDown;
    TextView tvOpenPrice;
    TextView tvMakeCount;
    TextView tvHighPrice;
    TextView tvHasCount;
    TextView tvLowPrice;
    TextView tvAddCount;
    TextView tvAvgPrice;
    TextView tvTheOuter;
    TextView tvOverPrice;
    TextView tvInSize;
    TextView tvLastOverPrice;

    TextView tvUpStop;

    TextView tvLastClosePrice;

    TextView tvDownStop;
    private StockQuoteItem stockQuoteItem;

    /**
     * Built in initView from the bound fields in the same order as itemIds; tvUpDown appears
     * twice, at indices 5 and 6, because it combines cells 5 and 25.
     */
    private TextView[] textViews;
    private TimekeepHandler timekeepHandler;
    // Cell id shown by the text view at the same index in textViews
    private int[] itemIds = new int[]{
            15, 19,
            12, 18,
            3, 5, 25,
            10, 20,
            6, 22,
            7, 36,
            82, 81, 84,
            80, 23,
            85, 83,
            86
    };

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_positions;
    }

    /**
     * True between initView and onDestroyView; guards every write to the text views.
     */
    private boolean isViewCreated = false;

    @Override
    public void initView() {
        textViews = new TextView[]{
                tvSalePrice, tvSaleCount,
                tvBuyPrice, tvBuyCount,
                tvNewPrice, tvUpDown, tvUpDown,
                tvOpenPrice, tvMakeCount,
                tvHighPrice, tvHasCount,
                tvLowPrice, tvAddCount,
                tvAvgPrice, tvTheOuter, tvOverPrice,
                tvInSize, tvLastOverPrice,
                tvUpStop, tvLastClosePrice,
                tvDownStop,};
        isViewCreated = true;
        timekeepHandler = new TimekeepHandler(this);
        // Renders a quote that arrived through onSelected before the view existed.
        if (stockQuoteItem != null) {
            setViewData();
        }
    }

    @Override
    public void onDestroyView() {
        isViewCreated = false;
        super.onDestroyView();
    }

    public void onSelected(StockQuoteItem quoteData) {
        // A quote for the stock already stored is ignored, so reselecting it does not re-render; a
        // different stock replaces the stored quote even if the view is not built yet.
        if (stockQuoteItem != null && stockQuoteItem.stockCodeId == quoteData.stockCodeId) {
            return;
        }
        stockQuoteItem = quoteData;
        if (isViewCreated) {
            setViewData();
        }
    }

    public void onRefreshData(StockQuoteItem quoteData) {
        if (stockQuoteItem == null || !isViewCreated) {
            return;
        }
        // For each incoming cell, the first stored cell with the same id takes its content;
        // incoming ids with no stored match are dropped, so the stored list never grows.
        for (int i = 0; i < quoteData.cellList.size(); i++) {
            StockCellItem newCellItem = quoteData.cellList.get(i);
            for (int j = 0; j < stockQuoteItem.cellList.size(); j++) {
                StockCellItem oldCellItem = stockQuoteItem.cellList.get(j);
                if (newCellItem.cellId == oldCellItem.cellId) {
                    oldCellItem.cellContent = newCellItem.cellContent;
                    for (int k = 0; k < itemIds.length; k++) {
                        if (itemIds[k] == oldCellItem.cellId) {
                            // Highlight the changed value, reset to normal color after 3s
                            textViews[k].setText(textViews[k] == tvUpDown ? getStockCellItemContent(5) + "/" + getStockCellItemContent(25) + "%" : oldCellItem.cellContent);
                            textViews[k].setTextColor(getResources().getColor(R.color.colorKLineRed));
                            // Removing the pending message for this index restarts the timer, so a
                            // value that changes again stays highlighted until 3s after its latest
                            // change.
                            timekeepHandler.removeMessages(k);
                            timekeepHandler.sendEmptyMessageDelayed(k, 3000);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void setViewData() {
        tvSalePrice.setText(getStockCellItemContent(15));
        tvSaleCount.setText(getStockCellItemContent(19));

        tvBuyPrice.setText(getStockCellItemContent(12));
        tvBuyCount.setText(getStockCellItemContent(18));

        tvNewPrice.setText(getStockCellItemContent(3));
        tvUpDown.setText(getStockCellItemContent(5) + "/" + getStockCellItemContent(25) + "%");

        tvOpenPrice.setText(getStockCellItemContent(10));
        tvMakeCount.setText(getStockCellItemContent(20));

        tvHighPrice.setText(getStockCellItemContent(6));
        tvHasCount.setText(getStockCellItemContent(22));

        tvLowPrice.setText(getStockCellItemContent(7));
        tvAddCount.setText(getStockCellItemContent(36));

        tvAvgPrice.setText(getStockCellItemContent(82));
        tvTheOuter.setText(getStockCellItemContent(81));
        tvOverPrice.setText(getStockCellItemContent(84));

        tvInSize.setText(getStockCellItemContent(80));
        tvLastOverPrice.setText(getStockCellItemContent(23));

        tvUpStop.setText(getStockCellItemContent(85));

        tvLastClosePrice.setText(getStockCellItemContent(83));

        tvDownStop.setText(getStockCellItemContent(86));
    }

    /**
     * Holds the fragment weakly so pending delayed messages do not keep it reachable; msg.what is
     * an index into textViews.
     */
    private static class TimekeepHandler extends Handler {
        WeakReference<PositionsFragment> fragmentWeakReference;

        public TimekeepHandler(PositionsFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PositionsFragment fragment = fragmentWeakReference.get();
            if (fragment == null || fragment.textViews == null) {
                return;
            }
            // Any exception while resetting the colour, such as getResources failing once the
            // fragment is detached, is printed and dropped.
            try {
                fragment.textViews[msg.what].setTextColor(fragment.getResources().getColor(R.color.colorKLineWhite));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Linear search for the first cell with the given id; returns an empty string when none
     * matches, so a missing cell shows as blank text. Needs a non-null stockQuoteItem, which each
     * caller ensures first.
     */
    public String getStockCellItemContent(int cellID) {
        for (int i = 0; i < stockQuoteItem.cellList.size(); i++) {
            StockCellItem cellItem = stockQuoteItem.cellList.get(i);
            if (cellItem.cellId == cellID) {
                return cellItem.cellContent;
            }
        }
        return "";
    }
}
