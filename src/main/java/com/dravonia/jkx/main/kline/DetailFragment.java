/*
 * onSelected copies the newest twenty ticks in reverse order and refreshes the ListView if the
 * view exists; otherwise initView shows them later. Each row shows the time, the price coloured
 * against cell 23 of the KLineActivity presenter, the volume, and a buy or sell mark taken from
 * the tick's flag or from comparing it with the next older row.
 */
package com.dravonia.jkx.main.kline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 成交明细：最新的成交（最多20笔），新的在上
 */
public class DetailFragment extends BaseFragment {

    /**
     * Set by DetailFragment_ViewBinding when BaseFragment binds the view, and null again after
     * onDestroyView.
     */
    ListView lvDetail;
    TextView tvEmpty;

    /**
     * Data may arrive before the view exists or while hidden; it is kept and shown in initView.
     */
    private boolean isViewCreated = false;
    /**
     * Ticks in display order, index 0 being the newest; each onSelected replaces the list rather
     * than changing it.
     */
    private List<StockTickData> tickDataList = new ArrayList<>();
    private StockQuoteItem stockQuoteItem;
    private DetailAdapter adapter;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_detail;
    }

    @Override
    public void initView() {
        adapter = new DetailAdapter();
        lvDetail.setAdapter(adapter);
        // The flag is set before setViewData; from now on onSelected refreshes the list directly.
        isViewCreated = true;
        setViewData();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so an onSelected that arrives after the view is gone only stores the
        // data.
        isViewCreated = false;
        super.onDestroyView();
    }

    public void onSelected(List<StockTickData> tickList, StockQuoteItem quoteItem) {
        stockQuoteItem = quoteItem;
        // Newest first; a null list (no tick reply yet) shows nothing.
        tickDataList = new ArrayList<>();
        if (tickList != null) {
            // Walks tickList from its end: with 30 ticks, i runs from 29 down to 10 and the copy
            // stops at 20 entries, tick 29 first.
            for (int i = tickList.size() - 1; i >= 0 && tickDataList.size() < 20; i--) {
                tickDataList.add(tickList.get(i));
            }
        }
        if (isViewCreated) {
            setViewData();
        }
    }

    private void setViewData() {
        tvEmpty.setVisibility(tickDataList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Red above the previous settlement (cell 23), green below, white when equal.
     */
    private int getPriceColor(float price) {
        // Starts equal to price, so if the settlement value can't be read or parsed, the price is
        // shown white.
        float preClosePrice = price;
        try {
            // Needs the host to be KLineActivity; a different host or a missing value lands in the
            // catch.
            preClosePrice = Float.valueOf(((KLineActivity) getActivity()).kLinePresenter.getStockCellItemContent(23));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (price > preClosePrice) {
            return getResources().getColor(R.color.colorKLineRed);
        } else if (price < preClosePrice) {
            return getResources().getColor(R.color.colorTxtGreen);
        }
        return getResources().getColor(R.color.colorKLineWhite);
    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tickDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return tickDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView; the row layout's root must be a LinearLayout
            // whose first four children are TextViews for time, price, volume and direction.
            LinearLayout itemView = (LinearLayout) convertView;
            if (itemView == null) {
                itemView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_kline_detail, parent, false);
            }
            StockTickData tickData = tickDataList.get(position);
            TextView tvPrice = (TextView) itemView.getChildAt(1);
            TextView tvDirection = (TextView) itemView.getChildAt(3);
            ((TextView) itemView.getChildAt(0)).setText(simpleDateFormat.format(new Date(tickData.dateTime)));
            tvPrice.setText(tickData.lastPrice + "");
            tvPrice.setTextColor(getPriceColor(tickData.lastPrice));
            ((TextView) itemView.getChildAt(2)).setText((int) tickData.volume + "");
            int direction = getDirection(position);
            tvDirection.setText(direction == 1 ? "买" : direction == 2 ? "卖" : "-");
            tvDirection.setTextColor(getResources().getColor(direction == 1 ? R.color.colorKLineRed
                    : direction == 2 ? R.color.colorTxtGreen : R.color.colorKLineWhite));
            return itemView;
        }
    }

    /**
     * 1 buy, 2 sell, as the 8/1 reply marks a trade. Live trades carry no mark (0): a price at or
     * above the trade before counts as a buy, below as a sell; without a trade before, unknown.
     */
    private int getDirection(int position) {
        StockTickData tickData = tickDataList.get(position);
        if (tickData.bidOrAsk == 1 || tickData.bidOrAsk == 2) {
            return tickData.bidOrAsk;
        }
        // The oldest row shown has no older trade to compare with, so it gets 0 and shows "-".
        if (position + 1 >= tickDataList.size()) {
            return 0;
        }
        // Compares with the next row, the older trade: 10.5 after 10.4 gives 1 (buy), 10.4 after
        // 10.4 also gives 1, and 10.3 after 10.4 gives 2 (sell).
        return tickData.lastPrice >= tickDataList.get(position + 1).lastPrice ? 1 : 2;
    }
}
