/*
 * Full-width popup listing the K-line periods from the period string array, with the saved period
 * highlighted. A tap on a different period saves its grid position and tells the listener; any
 * tap, including on the current period, closes the popup.
 */
package com.dravonia.jkx.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.utils.SPUtil;

/**
 * 用   途： K线周期选择器弹窗
 */
public class SetPeriodPopup extends PopupWindow {
    private Context context;
    private String[] periods;
    private int selectedPeriod;
    private OnPeriodSelectedListener listener;

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(int index);
    }

    public SetPeriodPopup(Context context) {
        super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        View contentView = View.inflate(context, R.layout.popup_set_period, null);
        setContentView(contentView);
        // A background drawable is set so that, with setOutsideTouchable(true), a touch outside
        // the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorTransparent)));
        setOutsideTouchable(true);

        periods = context.getResources().getStringArray(R.array.period);
        // The saved value is a position in the period array; 9 is used when nothing has been saved
        // yet.
        selectedPeriod = SPUtil.getInt(JkxConstant.COMMON_KLINE_PERIOD, 9);

        GridView gvPeriod = (GridView) contentView.findViewById(R.id.gv_time);
        gvPeriod.setAdapter(new TimeAdapter());
    }

    private class TimeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return periods.length;
        }

        @Override
        public Object getItem(int position) {
            return periods[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView itemTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_kline_period, parent, false);
            if (position == selectedPeriod) {
                itemTextView.setBackgroundColor(context.getResources().getColor(R.color.colorPeriodSel));
            } else {
                itemTextView.setBackgroundColor(context.getResources().getColor(R.color.colorPeriodNor));
            }
            itemTextView.setText(periods[position]);
            itemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a real change is saved and reported, so the listener is not called with
                    // the period already in use; the popup closes either way.
                    if (selectedPeriod != position) {
                        SPUtil.setInt(JkxConstant.COMMON_KLINE_PERIOD, position);
                        if (listener != null) {
                            listener.onPeriodSelected(position);
                        }
                    }
                    SetPeriodPopup.this.dismiss();
                }
            });
            return itemTextView;
        }
    }

    /**
     * Returns the popup for chaining; without a listener a changed period is still saved.
     */
    public SetPeriodPopup setOnPeriodSelectedListener(OnPeriodSelectedListener listener) {
        this.listener = listener;
        return this;
    }
}
