/*
 * Grid dialog for choosing the common trend, trading and swing overlay indicators from the
 * indicator string array. The constructor reads the three saved group-relative choices and turns
 * them into absolute array positions. The adapter highlights those positions, and a tap on any
 * other cell saves the new choice back as a group-relative index, tells the listener and closes
 * the dialog.
 */
package com.dravonia.jkx.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.utils.SPUtil;

/**
 * 用   途： 叠加指标选择器弹窗
 */
public class SetCommonIndicatorDialog extends Dialog {
    private Context context;
    private String[] indicator;
    /**
     * Absolute positions in indicator for the current choice of each group; with nothing saved
     * they are 0, 3 and 5, the first item of each group.
     */
    private int selectedTrend;
    private int selectedTrading;
    private int selectedSwing;
    private OnIndicatorSelectedListener listener;

    public interface OnIndicatorSelectedListener {
        void onTrendSelected(int index);

        void onTradingSelected(int index);

        void onSwingSelected(int index);
    }

    public SetCommonIndicatorDialog(Context context) {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.dialog_set_common_indicator, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        indicator = context.getResources().getStringArray(R.array.indicator);
        selectedTrend = SPUtil.getInt(JkxConstant.COMMON_TREND_INDICATOR, 0);
        // Adds the group offsets: a saved trading index 1 becomes position 4, and a saved swing
        // index 2 becomes 2 + 3 + 2 = 7.
        selectedTrading = SPUtil.getInt(JkxConstant.COMMON_TRADING_INDICATOR, 0) + JkxConstant.TREND_INDICATOR_COUNT;
        selectedSwing = SPUtil.getInt(JkxConstant.COMMON_SWING_INDICATOR, 0) + JkxConstant.TREND_INDICATOR_COUNT + JkxConstant.TRADING_INDICATOR_COUNT;

        GridView gvIndicator = (GridView) contentView.findViewById(R.id.gv_indicator);
        gvIndicator.setAdapter(new IndicatorAdapter());
    }

    private class IndicatorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return indicator.length;
        }

        @Override
        public Object getItem(int position) {
            return indicator[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView itemTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_kline_indicator, parent, false);
            // The current choices get the selected colour and all other cells the normal one; each
            // cell is inflated anew rather than taken from convertView.
            if (position == selectedTrend || position == selectedTrading || position == selectedSwing) {
                itemTextView.setBackgroundColor(context.getResources().getColor(R.color.colorIndicatorSel));
            } else {
                itemTextView.setBackgroundColor(context.getResources().getColor(R.color.colorIndicatorNor));
            }
            itemTextView.setText(indicator[position]);
            itemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a cell that is already chosen does nothing and leaves the dialog
                    // open.
                    if (position != selectedTrend && position != selectedTrading && position != selectedSwing) {
                        // Groups are tested from the highest offset down, turning the absolute
                        // position back into an index within its group: position 7 saves swing
                        // index 7 - 3 - 2 = 2, position 4 saves trading index 1, and positions 0
                        // to 2 are saved unchanged.
                        if (position >= JkxConstant.TREND_INDICATOR_COUNT + JkxConstant.TRADING_INDICATOR_COUNT) {
                            int selectedIndex = position - JkxConstant.TREND_INDICATOR_COUNT - JkxConstant.TRADING_INDICATOR_COUNT;
                            SPUtil.setInt(JkxConstant.COMMON_SWING_INDICATOR, selectedIndex);
                            if (listener != null) {
                                listener.onSwingSelected(selectedIndex);
                            }
                        } else if (position >= JkxConstant.TREND_INDICATOR_COUNT) {
                            int selectedIndex = position - JkxConstant.TREND_INDICATOR_COUNT;
                            SPUtil.setInt(JkxConstant.COMMON_TRADING_INDICATOR, selectedIndex);
                            if (listener != null) {
                                listener.onTradingSelected(selectedIndex);
                            }
                        } else {
                            SPUtil.setInt(JkxConstant.COMMON_TREND_INDICATOR, position);
                            if (listener != null) {
                                listener.onTrendSelected(position);
                            }
                        }
                        // The selected fields are not refreshed, since the dialog closes here; a
                        // new dialog reads the saved values again.
                        SetCommonIndicatorDialog.this.dismiss();
                    }
                }
            });
            return itemTextView;
        }
    }

    /**
     * Returns the dialog so the call can be chained; with no listener the choice is still saved.
     */
    public SetCommonIndicatorDialog setOnIndicatorSelectedListener(OnIndicatorSelectedListener listener) {
        this.listener = listener;
        return this;
    }
}
