/*
 * Connects TickFragment's view fields to the views of its inflated layout and clears them again.
 * The constructor looks up each id in the source view and assigns the result straight into the
 * fragment's package-visible fields. unbind sets every field to null so the fragment no longer
 * references views after they are gone. Utils here is ButterKnife's helper; its findRequired calls
 * throw when an id is missing or has the wrong type, and the quoted field name appears in that
 * error.
 */
package com.dravonia.jkx.main.kline;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.view.TickView;

public class TickFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind; this is how a second unbind call is detected.
     */
    private TickFragment target;

    public TickFragment_ViewBinding(TickFragment target, View source) {
        this.target = target;

        // vTickMarkline is bound as a plain View, so it needs no type check; the other lookups
        // also check that the view has the declared class.
        target.tvTick = Utils.findRequiredViewAsType(source, R.id.tv_tick, "field 'tvTick'", TickView.class);
        target.vTickMarkline = Utils.findRequiredView(source, R.id.v_tick_markline, "field 'vTickMarkline'");
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvNowPrice = Utils.findRequiredViewAsType(source, R.id.tv_now_price, "field 'tvNowPrice'", TextView.class);
        target.tvAvgPrice = Utils.findRequiredViewAsType(source, R.id.tv_avg_price, "field 'tvAvgPrice'", TextView.class);
        target.tvUpDown = Utils.findRequiredViewAsType(source, R.id.tv_up_down, "field 'tvUpDown'", TextView.class);
        target.tvUpDown2 = Utils.findRequiredViewAsType(source, R.id.tv_up_down2, "field 'tvUpDown2'", TextView.class);
        target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tvVolume'", TextView.class);
        target.tvVolumeChange = Utils.findRequiredViewAsType(source, R.id.tv_volume_change, "field 'tvVolumeChange'", TextView.class);
        target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
        target.tvOpenChange = Utils.findRequiredViewAsType(source, R.id.tv_open_change, "field 'tvOpenChange'", TextView.class);
        target.llSelectedView = Utils.findRequiredViewAsType(source, R.id.ll_selected_view, "field 'llSelectedView'", LinearLayout.class);
        target.tvInfoSale = Utils.findRequiredViewAsType(source, R.id.tv_info_sale, "field 'tvInfoSale'", TextView.class);
        target.tvInfoSaleCount = Utils.findRequiredViewAsType(source, R.id.tv_info_sale_count, "field 'tvInfoSaleCount'", TextView.class);
        target.tvInfoBuy = Utils.findRequiredViewAsType(source, R.id.tv_info_buy, "field 'tvInfoBuy'", TextView.class);
        target.tvInfoBuyCount = Utils.findRequiredViewAsType(source, R.id.tv_info_buy_count, "field 'tvInfoBuyCount'", TextView.class);
        target.tvInfoOpen = Utils.findRequiredViewAsType(source, R.id.tv_info_open, "field 'tvInfoOpen'", TextView.class);
        target.tvInfoOpenChange = Utils.findRequiredViewAsType(source, R.id.tv_info_open_change, "field 'tvInfoOpenChange'", TextView.class);
        target.tvInfoPrice = Utils.findRequiredViewAsType(source, R.id.tv_info_price, "field 'tvInfoPrice'", TextView.class);
        target.tvInfoUpdown = Utils.findRequiredViewAsType(source, R.id.tv_info_updown, "field 'tvInfoUpdown'", TextView.class);
        target.rlInfo = Utils.findRequiredViewAsType(source, R.id.rl_info, "field 'rlInfo'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        TickFragment target = this.target;
        // Unbinding twice is treated as an error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields are nulled, so even a partly finished unbind counts as done.
        this.target = null;

        // Must cover every field the constructor assigned; a field left out here would keep its
        // view reachable after unbinding.
        target.tvTick = null;
        target.vTickMarkline = null;
        target.tvPrice = null;
        target.tvTime = null;
        target.tvNowPrice = null;
        target.tvAvgPrice = null;
        target.tvUpDown = null;
        target.tvUpDown2 = null;
        target.tvVolume = null;
        target.tvVolumeChange = null;
        target.tvOpen = null;
        target.tvOpenChange = null;
        target.llSelectedView = null;
        target.tvInfoSale = null;
        target.tvInfoSaleCount = null;
        target.tvInfoBuy = null;
        target.tvInfoBuyCount = null;
        target.tvInfoOpen = null;
        target.tvInfoOpenChange = null;
        target.tvInfoPrice = null;
        target.tvInfoUpdown = null;
        target.rlInfo = null;
    }
}
