/*
 * Lets the user type part of a code and, after every edit, asks AddOptionalPresenter for matching
 * StockInfo rows. Each row has a button that adds its id to the presenter's watch ids or removes
 * it. Results arrive through onFindStockInfos, which replaces stockInfos and redraws the list.
 * Each bound row checks getOptionalStockIds for its id and toggles it on click. The presenter must
 * exist before the adapter binds rows, because binding calls it.
 */
package com.dravonia.jkx.main.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseActivity;
import com.dravonia.jkx.main.other.presenter.AddOptionalPresenter;
import com.dravonia.jkx.main.other.viewer.AddOptionalViewer;
import com.dravonia.jkx.server.serverconfig.data.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the code table by part of a code and adds or removes matches in the watch list. The
 * watch list keeps the numeric id string that getStockCode gives for a code.
 */
public class AddOptionalActivity extends BaseActivity implements AddOptionalViewer {
    /**
     * Assigned by AddOptionalActivity_ViewBinding, which throws if et_code or rv_stock is missing
     * from the layout.
     */
    EditText etCode;
    RecyclerView rvStock;

    private AddOptionalPresenter addOptionalPresenter;
    /**
     * Starts empty, so getItemCount returns 0 until the first search result arrives.
     */
    private List<StockInfo> stockInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter and the text watcher are set up, because both of them call
        // it.
        addOptionalPresenter = new AddOptionalPresenter(this);
        rvStock.setLayoutManager(new LinearLayoutManager(this));
        rvStock.setAdapter(new StockAdapter());
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including one that clears the field. Surrounding spaces are
                // trimmed before the search.
                addOptionalPresenter.findStockInfo(s.toString().trim());
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_add_optional;
    }

    @Override
    public void onFindStockInfos(List<StockInfo> items) {
        // The presenter reuses its list, so the rows keep a copy.
        stockInfos = new ArrayList<>(items);
        // Redraws every row, so each row reads its added state from the presenter again.
        rvStock.getAdapter().notifyDataSetChanged();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    public class StockViewHolder extends RecyclerView.ViewHolder {
        TextView tvCode;
        TextView tvName;
        TextView tvAdd;

        public StockViewHolder(View itemView) {
            super(itemView);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAdd = itemView.findViewById(R.id.tv_add);
        }
    }

    public class StockAdapter extends RecyclerView.Adapter<StockViewHolder> {
        @Override
        public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_optional, parent, false);
            return new StockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final StockViewHolder holder, int position) {
            StockInfo stockInfo = stockInfos.get(position);
            // The watch list is matched by this converted id, not by the stockCode shown in the
            // row.
            final String stockId = JkxApplication.getInstance().getStockCode(stockInfo.stockCode);
            holder.tvCode.setText(stockInfo.stockCode);
            holder.tvName.setText(stockInfo.stockDisplayName);
            // Read at bind time. The click below acts on this snapshot, so the row must be rebound
            // before the next click sees the change.
            final boolean isAdded = addOptionalPresenter.getOptionalStockIds().contains(stockId);
            holder.tvAdd.setSelected(isAdded);
            holder.tvAdd.setText(isAdded ? "删除" : "添加");
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded) {
                        addOptionalPresenter.delete(stockId);
                    } else {
                        addOptionalPresenter.add(stockId);
                    }
                    // Rebinding the row reads getOptionalStockIds again, so the label switches
                    // between 添加 and 删除 and the next click takes the other branch.
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the position it was bound at.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return stockInfos.size();
        }
    }
}
