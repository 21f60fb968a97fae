/*
 * Shows the user's alerts, grouped per stock, in a divided list. onCreate asks the AlertPresenter
 * singleton for the data. onGetAlertList regroups the flat AlertInfo list with AlertParser into
 * stockAlertInfos, which the adapter reads. onUpdate and onDelete take no list and rebuild from
 * the presenter's alertInfos field. onError shows its message as a toast.
 */
package com.dravonia.jkx.main.other;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.common.SetAlertDialog;
import com.dravonia.jkx.main.other.presenter.AlertPresenter;
import com.dravonia.jkx.main.other.viewer.AlertViewer;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockAlertInfo;
import com.dravonia.jkx.server.x0b.AlertParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 预警列表: the user's alerts, one row per stock with its four values. A row opens
 * SetAlertDialog, whose outcome comes back here.
 */
public class AlertListActivity extends BaseActivity implements AlertViewer {
    /**
     * Assigned by AlertListActivity_ViewBinding, which throws if rv_alert is missing.
     */
    @BindView(R.id.rv_alert)
    RecyclerView rvAlert;

    /**
     * Starts empty, so the list shows no rows until onGetAlertList runs.
     */
    private List<StockAlertInfo> stockAlertInfos = new ArrayList<>();

    @Override
    public int getLayoutRes() {
        return R.layout.activity_alert_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rvAlert.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_market_underline));
        rvAlert.addItemDecoration(itemDecoration);
        rvAlert.setAdapter(new AlertAdapter());

        // Comes after setAdapter because onGetAlertList calls getAdapter(), which would be null
        // before that.
        AlertPresenter.getInstance().getAlertInfos(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
        }
    }

    @Override
    public void onGetAlertList(List<AlertInfo> alertInfos) {
        // The list handed over is the presenter's live cache, so only a grouped copy is kept.
        stockAlertInfos = AlertParser.parseStockAlertInfos(alertInfos);
        rvAlert.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        showToast("修改成功");
        // The presenter's cache already holds the new state.
        onGetAlertList(AlertPresenter.getInstance().alertInfos);
    }

    @Override
    public void onDelete() {
        onGetAlertList(AlertPresenter.getInstance().alertInfos);
    }

    @Override
    public void onError(String error) {
        showToast(error);
    }

    @Override
    public void onGetStockAlert(StockAlertInfo data) {

    }

    /**
     * A stock with no alert of a given kind shows "--". For example, a null priceTop gives "价格高于
     * --".
     */
    private static String getAlertValue(AlertInfo alertInfo) {
        return alertInfo == null ? "--" : alertInfo.value;
    }

    public class AlertViewHolder extends RecyclerView.ViewHolder {
        TextView tvStockName;
        TextView tvPriceTop;
        TextView tvPriceBottom;
        TextView tvVolumeTop;
        TextView tvOpenTop;

        public AlertViewHolder(View itemView) {
            super(itemView);
            tvStockName = itemView.findViewById(R.id.tv_stock_name);
            tvPriceTop = itemView.findViewById(R.id.tv_price_top);
            tvPriceBottom = itemView.findViewById(R.id.tv_price_bottom);
            tvVolumeTop = itemView.findViewById(R.id.tv_volume_top);
            tvOpenTop = itemView.findViewById(R.id.tv_open_top);
        }
    }

    public class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {
        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert, parent, false);
            return new AlertViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AlertViewHolder holder, int position) {
            // Final so that the click listener keeps this row's StockAlertInfo.
            final StockAlertInfo stockAlertInfo = stockAlertInfos.get(position);
            holder.tvStockName.setText(stockAlertInfo.stockName);
            holder.tvPriceTop.setText("价格高于 " + getAlertValue(stockAlertInfo.priceTop));
            holder.tvPriceBottom.setText("价格低于 " + getAlertValue(stockAlertInfo.priceBottom));
            holder.tvVolumeTop.setText("成交量高于 " + getAlertValue(stockAlertInfo.volumeTop));
            holder.tvOpenTop.setText("持仓量高于 " + getAlertValue(stockAlertInfo.openTop));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is passed both as the context and as the third argument, so the
                    // dialog has a way back to this screen.
                    new SetAlertDialog(AlertListActivity.this, stockAlertInfo, AlertListActivity.this).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return stockAlertInfos.size();
        }
    }
}
