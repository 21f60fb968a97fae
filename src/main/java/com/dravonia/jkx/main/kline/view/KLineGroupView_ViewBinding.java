/*
 * Binds a KLineGroupView's view fields to child views found by resource id, and later clears them.
 * The constructor looks up each id under a source view and assigns the result to the matching
 * field on the target. unbind() sets every one of those fields back to null and drops this
 * binding's own reference to the target. unbind() can succeed only once per binding.
 */
package com.dravonia.jkx.main.kline.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravonia.jkx.R;

public class KLineGroupView_ViewBinding implements Unbinder {
    /**
     * Held only until unbind(); null afterwards marks the binding as cleared.
     */
    private KLineGroupView target;

    public KLineGroupView_ViewBinding(KLineGroupView target) {
        // Uses the target itself as the root to search, so every id must be found within the
        // target's own view hierarchy.
        this(target, target);
    }

    public KLineGroupView_ViewBinding(KLineGroupView target, View source) {
        this.target = target;

        // Each lookup throws if the id is not found under source or the view is not of the given
        // class, and the quoted field name goes into the message. A layout missing any of these
        // nineteen ids therefore fails here, when binding, rather than later on first use.
        target.ktvKline = Utils.findRequiredViewAsType(source, R.id.ktv_kline, "field 'ktvKline'", KLineTitleView.class);
        target.kLineView = Utils.findRequiredViewAsType(source, R.id.k_line_view, "field 'kLineView'", KLineView.class);
        target.ktvTrading = Utils.findRequiredViewAsType(source, R.id.ktv_trading, "field 'ktvTrading'", KLineTitleView.class);
        target.tradingView = Utils.findRequiredViewAsType(source, R.id.trading_view, "field 'tradingView'", TradingView.class);
        target.ktvSwing = Utils.findRequiredViewAsType(source, R.id.ktv_swing, "field 'ktvSwing'", KLineTitleView.class);
        target.swingView = Utils.findRequiredViewAsType(source, R.id.swing_view, "field 'swingView'", SwingView.class);
        target.vTickMarkline = Utils.findRequiredViewAsType(source, R.id.v_tick_markline, "field 'vTickMarkline'", KlineMarkLineView.class);
        target.tvYValue = Utils.findRequiredViewAsType(source, R.id.tv_y_value, "field 'tvYValue'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvOpenPrice = Utils.findRequiredViewAsType(source, R.id.tv_open_price, "field 'tvOpenPrice'", TextView.class);
        target.tvHighPrice = Utils.findRequiredViewAsType(source, R.id.tv_high_price, "field 'tvHighPrice'", TextView.class);
        target.tvLowPrice = Utils.findRequiredViewAsType(source, R.id.tv_low_price, "field 'tvLowPrice'", TextView.class);
        target.tvClosePrice = Utils.findRequiredViewAsType(source, R.id.tv_close_price, "field 'tvClosePrice'", TextView.class);
        target.tvClosePriceChange = Utils.findRequiredViewAsType(source, R.id.tv_close_price_change, "field 'tvClosePriceChange'", TextView.class);
        target.tvClosePriceChangePercent = Utils.findRequiredViewAsType(source, R.id.tv_close_price_change_percent, "field 'tvClosePriceChangePercent'", TextView.class);
        target.tvVolume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tvVolume'", TextView.class);
        target.tvOpen = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tvOpen'", TextView.class);
        target.tvOpenChange = Utils.findRequiredViewAsType(source, R.id.tv_open_change, "field 'tvOpenChange'", TextView.class);
        target.llSelectedView = Utils.findRequiredViewAsType(source, R.id.ll_selected_view, "field 'llSelectedView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        KLineGroupView target = this.target;
        // A second unbind() finds target already null and throws rather than silently succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields makes the target drop its references to the child views, so any code
        // that reads them after unbinding sees null.
        target.ktvKline = null;
        target.kLineView = null;
        target.ktvTrading = null;
        target.tradingView = null;
        target.ktvSwing = null;
        target.swingView = null;
        target.vTickMarkline = null;
        target.tvYValue = null;
        target.tvTime = null;
        target.tvOpenPrice = null;
        target.tvHighPrice = null;
        target.tvLowPrice = null;
        target.tvClosePrice = null;
        target.tvClosePriceChange = null;
        target.tvClosePriceChangePercent = null;
        target.tvVolume = null;
        target.tvOpen = null;
        target.tvOpenChange = null;
        target.llSelectedView = null;
    }
}
