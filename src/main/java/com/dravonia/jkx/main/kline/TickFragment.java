/*
 * Drives a TickView chart plus two overlays: an info strip filled from the presenter's stock cell
 * items, and a sliding panel showing the tick under the user's touch. Data can arrive through
 * onSelected and setKlineTimeData before the layout exists. isViewCreated decides whether
 * onSelected renders at once or initView renders later from the stored fields. TickView reports
 * touches back through onDataSelected and onDataSelectedCancel, and these drive a left/right panel
 * state machine kept in selViewShowType and animIsPlaying.
 */
package com.dravonia.jkx.main.kline;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.jkx.R;
import com.dravonia.jkx.base.BaseFragment;
import com.dravonia.jkx.main.kline.view.TickView;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tick Fragment
 */
public class TickFragment extends BaseFragment implements TickView.OnDataSelectedListener {
    /**
     * These view fields are not private because TickFragment_ViewBinding assigns them and its
     * unbind sets them back to null.
     */
    TickView tvTick;
    View vTickMarkline;

    /**
     * selected view
     */
    TextView tvPrice;
    TextView tvTime;
    TextView tvNowPrice;
    TextView tvAvgPrice;
    TextView tvUpDown;
    TextView tvUpDown2;
    TextView tvVolume;
    TextView tvVolumeChange;
    TextView tvOpen;
    TextView tvOpenChange;
    LinearLayout llSelectedView;

    /**
     * info view
     */
    TextView tvInfoSale;
    TextView tvInfoSaleCount;
    TextView tvInfoBuy;
    TextView tvInfoBuyCount;
    TextView tvInfoOpen;
    TextView tvInfoOpenChange;
    TextView tvInfoPrice;
    TextView tvInfoUpdown;
    LinearLayout rlInfo;

    /**
     * True from initView until onDestroyView; while false, onSelected only stores its arguments.
     */
    private boolean isViewCreated = false;
    private KLineActivity kLineActivity;
    /**选中时的tick数据集合*/
    private List<StockTickData> tickDataList;
    /**KLine界面所有数据，用于绘制*/
    private CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> klineTickDataGroup;

    /**
     * Created in initView, so onDataSelected depends on initView having run first.
     */
    private SimpleDateFormat simpleDateFormat;
    private float lastClosePrice;
    private List<KlineTimeData> klineTimeDataList;
    /**
     * Pixel value of 50dp. It serves both as the panel's slide distance and as the width of the
     * edge bands that make the panel switch sides.
     */
    private int selViewWidth;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_tick;
    }

    @Override
    public void initView() {
        // Formats the tick time as a 24-hour hour and minute, using the default locale.
        simpleDateFormat = new SimpleDateFormat("HH:mm");
        isViewCreated = true;
        selViewWidth = Utils.dpToPx(50);
        kLineActivity = (KLineActivity) getActivity();
        // Covers the case where onSelected delivered data before the view existed; the stored list
        // is rendered here instead.
        if (tickDataList != null && tickDataList.size() > 0) {
            initInfoView();
            setViewData();
        }

        tvTick.setTickMarklineView(vTickMarkline);
        tvTick.setOnDataSelectedListener(this);
    }

    public void onSelected(List<StockTickData> tickDataList, CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> klineTickDataGroup, float lastClosePrice) {
        this.tickDataList = tickDataList;
        this.lastClosePrice = lastClosePrice;
        this.klineTickDataGroup = klineTickDataGroup;
        // Both checks matter: initInfoView reads the list's last element, and the bound views
        // exist only while isViewCreated is true.
        if (tickDataList != null && tickDataList.size() > 0 && isViewCreated) {
            initInfoView();
            setViewData();
        }
    }

    @Override
    public void onDestroyView() {
        // After this, later onSelected calls only store data until initView runs again.
        isViewCreated = false;
        super.onDestroyView();
    }

    /**
     * Only stored here; the chart picks it up at the next setViewData call.
     */
    public void setKlineTimeData(List<KlineTimeData> klineTimeDataList) {
        this.klineTimeDataList = klineTimeDataList;
    }

    private void setViewData() {
        // Time data and the last close price are set first, so they are already in place when the
        // tick group is handed over.
        tvTick.setKlineTimeData(klineTimeDataList);
        tvTick.setLastClosePrice(lastClosePrice);
        tvTick.onTickDataChange(klineTickDataGroup);
    }

    @Override
    public void onDataSelected(float xPosition, String yValue, StockTickData tickData, StockTickData lastTickData) {
        // A null tick leaves the panel unchanged and does not make it visible.
        if (tickData == null) return;
        showSelectedView(xPosition);
        // A zero-volume tick shows "0" everywhere except the time; the change fields keep whatever
        // colors they had before.
        if (tickData.volume == 0){
            tvPrice.setText("0");
            tvTime.setText(simpleDateFormat.format(new Date(tickData.dateTime)));
            tvNowPrice.setText("0");
            tvAvgPrice.setText("0");
            tvVolume.setText("0");
            tvOpen.setText("0");
            tvVolumeChange.setText("0");
            tvOpenChange.setText("0");
        }else {
            tvPrice.setText(yValue);
            tvTime.setText(simpleDateFormat.format(new Date(tickData.dateTime)));
            tvNowPrice.setText(tickData.lastPrice + "");
            tvAvgPrice.setText(tickData.avgPrice + "");
            tvVolume.setText(tickData.volume + "");
            tvOpen.setText(tickData.openInt + "");
            if (lastTickData != null) {
                // The difference is a float, so it prints with a decimal point; for example, 1200
                // after 1000 gives "200.0" in red.
                float change = tickData.volume - lastTickData.volume;
                if (change > 0) {
                    tvVolumeChange.setTextColor(getResources().getColor(R.color.colorKLineRed));
                } else if (change < 0) {
                    tvVolumeChange.setTextColor(getResources().getColor(R.color.colorTxtGreen));
                } else {
                    tvVolumeChange.setTextColor(getResources().getColor(R.color.colorKLineWhite));
                }
                tvVolumeChange.setText(change + "");

                // openDeltaLast comes from the tick itself, yet it is only refreshed when a
                // previous tick exists; otherwise both change fields keep their old text.
                if (tickData.openDeltaLast > 0) {
                    tvOpenChange.setTextColor(getResources().getColor(R.color.colorKLineRed));
                } else if (tickData.openDeltaLast < 0) {
                    tvOpenChange.setTextColor(getResources().getColor(R.color.colorTxtGreen));
                } else {
                    tvOpenChange.setTextColor(getResources().getColor(R.color.colorKLineWhite));
                }
                tvOpenChange.setText(tickData.openDeltaLast + "");
            }
        }
    }

    @Override
    public void onDataSelectedCancel() {
        // hideSelectedView reads selViewShowType to pick the slide direction, so it must run
        // before the reset to 0; the reset makes the next selection choose a side afresh.
        hideSelectedView(null);
        animIsPlaying = false;
        selViewShowType = 0;
    }

    /**选中值的view是否在显示,0:还没有显示 1：显示在左边 2：显示在右边*/
    private int selViewShowType = 0;
    /**
     * Animation start callbacks set this to true and end callbacks set it to false. While it is
     * true, showSelectedView only keeps the panel visible and makes no side change.
     */
    private boolean animIsPlaying = false;

    private void showSelectedView(float xPosition) {
        // Made visible before the animation check, so a touch during an animation still shows the
        // panel.
        llSelectedView.setVisibility(View.VISIBLE);
        if (animIsPlaying) return;
        switch (selViewShowType){
            case 0:// 第一次显示
                // The panel goes to the side away from the touch. With selViewWidth 150px, a touch
                // at x=100 puts it on the right (type 2), and a touch at x=400 puts it on the left
                // (type 1).
                if (xPosition > selViewWidth){
                    selViewShowType = 1;
                    startSelectedViewAnim(true);
                }else {
                    selViewShowType = 2;
                    startSelectedViewAnim(false);
                }
                break;
            case 1:// 之前显示在左边，判断是否在selViewWidth内
                // The touch has entered the left band under the panel, so it slides out and then
                // reappears on the right.
                if (xPosition <= selViewWidth ){
                    hideSelectedView(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animIsPlaying = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selViewShowType = 2;
                            // Chained in the hide's end callback, so the panel slides in on the
                            // new side only after it has left the old one.
                            startSelectedViewAnim(false);
                            animIsPlaying = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            case 2:// 之前显示在右边，判断是否在tick宽度-selViewWidth内
                // With a 1080px chart and a 150px panel, any touch beyond x=930 moves the panel to
                // the left side.
                if (xPosition > tvTick.getWidth() - selViewWidth ){
                    hideSelectedView(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animIsPlaying = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            selViewShowType = 1;
                            startSelectedViewAnim(true);
                            animIsPlaying = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
        }
    }

    private void startSelectedViewAnim(boolean isToRight){
        // Slides in from the left, from -selViewWidth to 0; the right-side case replaces this.
        TranslateAnimation anim = new TranslateAnimation(-selViewWidth, 0, 0, 0);
        if (!isToRight){//从右滚动到左边
            // Slides from the chart's full width to width minus selViewWidth, so the panel ends
            // flush with the chart's right edge.
            anim = new TranslateAnimation(tvTick.getWidth(), tvTick.getWidth() - selViewWidth, 0, 0);
        }
        anim.setDuration(300);
        // Keeps the panel at its end offset; without this it would snap back to its layout
        // position when the animation finishes.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animIsPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animIsPlaying = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llSelectedView.startAnimation(anim);
    }

    private void hideSelectedView(Animation.AnimationListener animationListener) {
        // Reverses the matching show animation for the current side; a null listener just plays
        // the slide-out.
        TranslateAnimation anim = new TranslateAnimation(0, -selViewWidth, 0, 0);
        if (selViewShowType == 2) {
            anim = new TranslateAnimation(tvTick.getWidth() - selViewWidth, tvTick.getWidth(), 0, 0);
        }
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(animationListener);
        llSelectedView.startAnimation(anim);
    }

    /**
     * 初始化info view
     */
    private void initInfoView() {
        // Cells 15 and 12 are colored against cell 23, while the counts in cells 19 and 18 are
        // shown as plain text.
        setInfoViewData(tvInfoSale, 15);
        tvInfoSaleCount.setText(kLineActivity.kLinePresenter.getStockCellItemContent(19));
        setInfoViewData(tvInfoBuy, 12);
        tvInfoBuyCount.setText(kLineActivity.kLinePresenter.getStockCellItemContent(18));
        tvInfoOpen.setText(kLineActivity.kLinePresenter.getStockCellItemContent(22));
        // Reads the last tick, so the list must not be empty; both callers check this first.
        tvInfoOpenChange.setText(tickDataList.get(tickDataList.size() - 1).openDeltaLast + "");

        setInfoViewData(tvInfoPrice, 3);
        tvInfoPrice.setText(kLineActivity.kLinePresenter.getStockCellItemContent(3));
        // Gives the up/down text the same color that setInfoViewData just chose for the price.
        tvInfoUpdown.setTextColor(tvInfoPrice.getTextColors().getDefaultColor());
        tvInfoUpdown.setText(kLineActivity.kLinePresenter.getStockCellItemContent(5)
                + "/" + kLineActivity.kLinePresenter.getStockCellItemContent(25) + "%");
    }

    /**
     * 按与类型23的值比较的结果设置颜色并显示内容
     */
    public void setInfoViewData(TextView textView, int typeValue) {
        // These defaults remain if the lookup or a parse fails.
        String data = "";
        float currentPrice = 0;
        float preClosePrice = 0;
        try {
            data = kLineActivity.kLinePresenter.getStockCellItemContent(typeValue);
            currentPrice = Float.valueOf(data);
            preClosePrice = Float.valueOf(kLineActivity.kLinePresenter.getStockCellItemContent(23));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example, a value of 10.5 against a cell 23 value of 10.2 shows red, 10.0 shows
        // green, and an equal value shows white.
        if (currentPrice > preClosePrice) {
            textView.setTextColor(getResources().getColor(R.color.colorKLineRed));
        } else if (currentPrice < preClosePrice) {
            textView.setTextColor(getResources().getColor(R.color.colorTxtGreen));
        } else {
            textView.setTextColor(getResources().getColor(R.color.colorKLineWhite));
        }
        textView.setText(data);
    }
}
