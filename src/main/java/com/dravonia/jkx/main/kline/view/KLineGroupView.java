/*
 * Keeps a sliding, zoomable window over a list of K-line bars and feeds it to three stacked chart
 * panels (candlestick, trading, swing) and their title views. setData resets the window. Pinches
 * change how many bars are shown through setScaleShowData, and horizontal drags shift the window
 * through setMoveShowData. Both end in refreshShowData, which copies the window into
 * calculateKLineDataList and posts refreshViewData until the view has a width. refreshViewData
 * computes the range, cell and time info once and hands the same list and info objects to every
 * panel. A long press turns on a crosshair whose bar index fills a sliding info box, and
 * drawing-line calls go to kLineView.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.bean.KlineCellInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.bean.KlineTimeCellInfo;
import com.dravonia.jkx.main.kline.viewer.IDrawLineViewer;
import com.dravonia.jkx.main.kline.viewer.OnDrawLineSelectedListener;
import com.dravonia.jkx.main.kline.viewer.OnMagnifyingListener;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each IDrawLineViewer method is implemented by passing the call straight to kLineView.
 */
public class KLineGroupView extends RelativeLayout implements IDrawLineViewer {
    
    @BindView(R.id.tv_y_value)
    TextView tvYValue;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_open_price)
    TextView tvOpenPrice;
    @BindView(R.id.tv_high_price)
    TextView tvHighPrice;
    @BindView(R.id.tv_low_price)
    TextView tvLowPrice;
    @BindView(R.id.tv_close_price)
    TextView tvClosePrice;
    @BindView(R.id.tv_close_price_change)
    TextView tvClosePriceChange;
    @BindView(R.id.tv_close_price_change_percent)
    TextView tvClosePriceChangePercent;
    @BindView(R.id.tv_volume)
    TextView tvVolume;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.tv_open_change)
    TextView tvOpenChange;
    @BindView(R.id.ktv_kline)
    KLineTitleView ktvKline;
    @BindView(R.id.ktv_trading)
    KLineTitleView ktvTrading;
    @BindView(R.id.ktv_swing)
    KLineTitleView ktvSwing;
    @BindView(R.id.ll_selected_view)
    LinearLayout llSelectedView;
    @BindView(R.id.v_tick_markline)
    KlineMarkLineView vTickMarkline;
    @BindView(R.id.k_line_view)
    KLineView kLineView;
    @BindView(R.id.trading_view)
    TradingView tradingView;
    @BindView(R.id.swing_view)
    SwingView swingView;
    
    /**
     * The full bar list from setData, kept by reference. It stays null until the first setData,
     * and onTouchEvent checks that.
     */
    protected List<StockKLineData> kLineDataList;
    /**
     * The current window, rebuilt as a new list on each refreshShowData. When it holds more than
     * 64 bars, refreshInfoViewData reads it at the displayed index plus 43.
     */
    protected CopyOnWriteArrayList<StockKLineData> calculateKLineDataList;
    /**
     * The list handed to every panel. It is cleared and refilled in place, so all panels share
     * this one instance.
     */
    protected CopyOnWriteArrayList<StockKLineData> showKLineDataList;
    protected KlineCellInfo klineCellInfo;
    protected KlineMaxMinInfo klineMaxMinInfo;
    protected KlineTimeCellInfo klineTimeCellInfo;
    /**
     * The bar count that pinches start from. It is loaded from the stored preference and reset to
     * the shown count when each pinch ends.
     */
    protected int originalShowDataCount = 100;
    /**
     * The number of bars in the window, or 0 before data arrives.
     */
    protected int showDataCount = 0;
    /**
     * moveDataCount when the last finger went up. onScroll adds the drag offset to this base, so a
     * drag is measured from its start and not summed per event.
     */
    protected int originalMoveDataCount = 0;
    /**
     * How many of the newest bars are left out past the right edge. At 0 the window ends at the
     * latest bar.
     */
    protected int moveDataCount = 0;
    protected boolean isShowMarkLine = false;
    /**
     * Index of the crosshair bar within the displayed list.
     */
    protected int markLineSelIndex = 0;
    protected SimpleDateFormat simpleDateFormat;
    protected boolean isShowDrawLine = false;
    /**
     * 60dp. It is both the slide distance of the info box and the edge strip that makes the box
     * switch sides.
     */
    private int infoViewWidth;
    private OnDrawLineSelectedListener lineSelectedListener;
    
    public KLineGroupView(Context context) {
        super(context);
        init(context);
    }
    
    public KLineGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public KLineGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context){
        // The layout must be inflated before ButterKnife.bind, or every BindView field stays null.
        inflate(context, R.layout.view_kline_group, this);
        ButterKnife.bind(this);
        infoViewWidth = Utils.dpToPx(60);
        // The stored count restores the last zoom level across sessions.
        originalShowDataCount = SPUtil.getInt("common_kline_data_count", 100);
        showKLineDataList = new CopyOnWriteArrayList<>();
        klineCellInfo = new KlineCellInfo();
        klineMaxMinInfo = new KlineMaxMinInfo();
        klineTimeCellInfo = new KlineTimeCellInfo();
    }
    
    /**
     * Resetting showDataCount to 0 keeps setScaleShowData from returning early because the count
     * is unchanged. A null or empty list is ignored, as no window can be built from it.
     */
    public void setData(List<StockKLineData> kLineData ) {
        if(kLineData == null || kLineData.isEmpty()){
            return;
        }
        showDataCount = 0;
        kLineDataList = kLineData;
        setScaleShowData(originalShowDataCount);
    }
    
    public void setOnDrawLineSelectedListener(OnDrawLineSelectedListener lineSelectedListener) {
        this.lineSelectedListener = lineSelectedListener;
        kLineView.setOnDrawLineSelectedListener(lineSelectedListener);
    }
    
    public void setOnMagnifyingListener(OnMagnifyingListener listener){
        kLineView.setOnMagnifyingListener(listener);
    }
    
    public int getMoveDataCount(){
        return moveDataCount;
    }
    
    public void setShowDrawLine(boolean showDrawLine) {
        isShowDrawLine = showDrawLine;
        kLineView.setEnabled(showDrawLine);
    }
    
    public boolean isShowMarkLine() {
        return isShowMarkLine;
    }
    
    @Override
    public void setDrawLineInfo(List<DrawLineInfo> drawLineInfos) {
        kLineView.setDrawLineInfo(drawLineInfos);
    }
    
    @Override
    public void addNewLine(DrawLineInfo drawLineInfo) {
        kLineView.addNewLine(drawLineInfo);
    }
    
    @Override
    public void lineRefresh() {
        kLineView.lineRefresh();
    }
    
    @Override
    public void onDeleteDot() {
        kLineView.onDeleteDot();
    }
    
    @Override
    public void onBrokenLineCancel() {
        kLineView.onBrokenLineCancel();
    }
    
    @Override
    public boolean onBrokenLineConfirm() {
        return kLineView.onBrokenLineConfirm();
    }
    
    /**
     * Rebuilds the shared display list, then refreshes only the panel that was tapped: 0
     * candlestick, 1 trading, 2 swing. Before any bars there is no list to rebuild, and the panels
     * only take the new choice.
     */
    public void onIndicatorChanged(int type){
        if (calculateKLineDataList != null) {
            showKLineDataList.clear();
            showKLineDataList.addAll(klineMaxMinInfo.initValue(calculateKLineDataList, calculateKLineDataList.size() > 64));
        }
        switch (type){
            case 0:
                kLineView.onIndicatorChange();
                ktvKline.onIndicatorChange();
                break;
            case 1:
                tradingView.onIndicatorChange();
                ktvTrading.onIndicatorChange();
                break;
            case 2:
                swingView.onIndicatorChange();
                ktvSwing.onIndicatorChange();
                break;
        }
    }
    
    /**
     * Clamps showDataCount to 50 at the low end and to the list size at the high end. If the
     * window and the offset together do not fit, the whole list is used.
     */
    private void refreshShowData(){
        if(showDataCount < 50){
            showDataCount = 50;
        }
        if (kLineDataList.size() < showDataCount){
            showDataCount = kLineDataList.size();
        }
        
        if (showDataCount > kLineDataList.size() - moveDataCount){
            calculateKLineDataList = new CopyOnWriteArrayList<>();
            calculateKLineDataList.addAll(kLineDataList);
        }else {
            calculateKLineDataList = new CopyOnWriteArrayList<>();
            // Example: 300 bars, showDataCount 100 and moveDataCount 20 give subList(180, 280),
            // bars 180 to 279, leaving the newest 20 out.
            calculateKLineDataList.addAll(kLineDataList.subList(kLineDataList.size() - showDataCount - moveDataCount, kLineDataList.size() - moveDataCount));
        }
        // Posted because the cell width divides getWidth by the bar count. The runnable reposts
        // itself until layout gives a non-zero width.
        post(new Runnable() {
            @Override
            public void run() {
                if(getWidth() == 0){
                    post(this);
                }else {
                    refreshViewData();
                }
            }
        });
        
    }
    
    /**
     * Clamps the requested count to at least 50 and at most size minus moveDataCount. It returns
     * early when the clamped value equals the current one, so a pinch held at a limit does not
     * rebuild. Example: 300 bars, move 20 and a request of 400 give 280.
     */
    private void setScaleShowData(int originalShowDataCount){
        if(originalShowDataCount == showDataCount){
            return;
        }
        if (originalShowDataCount < 50) {
            if (showDataCount == 50) {
                return;
            }
            originalShowDataCount = 50;
        }
        if (originalShowDataCount > kLineDataList.size() - moveDataCount) {
            if (showDataCount == kLineDataList.size() - moveDataCount) {
                return;
            }
            showDataCount = kLineDataList.size() - moveDataCount;
        } else {
            showDataCount = originalShowDataCount;
        }
        // Only counts of 100 or more are saved, so the stored default never drops below 100 here.
        if(showDataCount >= 100) {
            SPUtil.setInt("common_kline_data_count", showDataCount);
        }
        refreshShowData();
    }
    
    /**
     * Clamps the offset to the range 0 to size minus showDataCount, so the window start never goes
     * below index 0. Example: 300 bars, 100 shown and a request of 250 give 200. Repeated requests
     * at a limit return without rebuilding.
     */
    public void setMoveShowData(int moveDataCount) {
        if(this.moveDataCount == moveDataCount){
            return;
        }
        if (moveDataCount < 0) {
            if (this.moveDataCount == 0) {
                return;
            }
            moveDataCount = 0;
        }
        if (showDataCount + moveDataCount >= kLineDataList.size()) {
            if(this.moveDataCount == kLineDataList.size() - showDataCount){
                return;
            }
            this.moveDataCount = kLineDataList.size() - showDataCount;
        } else {
            this.moveDataCount = moveDataCount;
        }
        refreshShowData();
    }
    
    private void refreshViewData(){
        showKLineDataList.clear();
        showKLineDataList.addAll(klineMaxMinInfo.initValue(calculateKLineDataList, calculateKLineDataList.size() > 64));
        // Example: 1080 px over 100 bars gives 10.8 px per bar. Every x to index conversion in the
        // gestures divides by this width.
        klineCellInfo.initValue((float) (getWidth()) / showKLineDataList.size());
        // The time axis spans the width minus one cell.
        klineTimeCellInfo.initValue(showKLineDataList, getWidth() - klineCellInfo.cellWidth);
        ktvKline.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        kLineView.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        ktvTrading.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        tradingView.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        ktvSwing.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        swingView.initData(showKLineDataList, klineCellInfo, klineMaxMinInfo, klineTimeCellInfo);
        // The mark line is padded by the title heights at top and bottom. onMarkLineMoved reads
        // those paddings to keep the crosshair y between the titles.
        vTickMarkline.setPadding(0, ktvKline.getHeight(), 0, ktvSwing.getHeight());
    }
    
    /**
     * Set by the animation listeners. While it is true, showInfoView only makes the box visible
     * and starts no new slide.
     */
    private boolean animIsPlaying = false;
    /**
     * 0 means the box is hidden, 1 means it sits on the left, 2 means it sits on the right.
     */
    private int infoViewShowType = 0;
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector receive the rest of the gesture.
            return true;
        }
    
        @Override
        public void onShowPress(MotionEvent e) {
        
        }
    
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap first dismisses the crosshair. It changes an indicator only when drawing mode
            // is off.
            if(isShowMarkLine){
                onMarkLineHide();
            }else if(!isShowDrawLine){
                onClickChangeIndicator(e.getY());
            }
            return true;
        }
    
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(isShowMarkLine){
                onMarkLineMoved(distanceX,distanceY);
            }else {
                // The drag is converted to whole bars. Dragging 54 px right with 10.8 px cells
                // gives 5, so the offset grows and older bars come into view.
                int moveCount = (int)((e2.getX() - e1.getX()) / klineCellInfo.cellWidth);
                setMoveShowData(originalMoveDataCount + moveCount);
            }
            return true;
        }
    
        @Override
        public void onLongPress(MotionEvent e) {
            if(!isShowMarkLine){
                isShowMarkLine = true;
                vTickMarkline.setDrawType(isShowMarkLine);
                // The press coordinates are passed as negated distances, so onMarkLineMoved adds
                // them to the mark line's current point.
                onMarkLineMoved(-e.getX(),-e.getY());
            }
            // end the long press gesture with a cancel event
            MotionEvent evt = MotionEvent.obtain(SystemClock.uptimeMillis() - 1500, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, e.getX(), e.getY(), 0);
            // The cancel goes through this view's own onTouchEvent, so both detectors see it. The
            // obtained event is recycled afterwards.
            onTouchEvent(evt);
            evt.recycle();
        }
    
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not consumed, so a drag stops moving the window when the finger lifts.
            return false;
        }
    });

    /**
     * The step count from the previous onScale in this pinch. The window is resized only when the
     * count changes.
     */
    private int lastChangeCount;
    /**
     * The span diagonal at pinch start. Every onScale measures against it, not against the
     * previous frame.
     */
    private double lastDistance;
    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (isShowMarkLine) {
                // Returning false while the crosshair is shown ignores the pinch.
                return false;
            }
            float ospanX = detector.getCurrentSpanX();
            float ospanY = detector.getCurrentSpanY();
            lastDistance = Math.sqrt(Math.pow(ospanX, 2) + Math.pow(ospanY, 2));
            return true;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float espanX = detector.getCurrentSpanX();
            float espanY = detector.getCurrentSpanY();
            double diagonal = Math.sqrt(Math.pow(espanX, 2) + Math.pow(espanY, 2));
            // Spreading the fingers gives a negative count, so fewer bars are shown. Example: a
            // start diagonal of 300 px, now 354 px, with 10.8 px cells gives -5.
            int changeCount = (int) ((lastDistance - diagonal) / klineCellInfo.cellWidth);
            // The dead zone grows with the bar count. Above 150 bars a pinch must exceed 2 bars,
            // and above 1000 bars it must exceed 10.
            int reserveCount = 1;
            if (originalShowDataCount > 1000) {
                reserveCount = 10;
            } else if (originalShowDataCount > 500) {
                reserveCount = 5;
            } else if (originalShowDataCount > 150) {
                reserveCount = 2;
            }
            if (lastChangeCount != changeCount && Math.abs(changeCount) > reserveCount) {
                setScaleShowData(originalShowDataCount + changeCount);
            }
            lastChangeCount = changeCount;
            return true;
        }
        
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Commits the result, so the next pinch starts from the count actually shown.
            originalShowDataCount = showDataCount;
        }
        
    };
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);

    /**
     * The distances are scroll deltas and are subtracted from the current point. x is clamped to
     * the view width and y to the padded area between the titles.
     */
    private void onMarkLineMoved(float distanceX,float distanceY){
        float pointX = vTickMarkline.getPointX() - distanceX;
        float pointY = vTickMarkline.getPointY() - distanceY;
        if (pointX < 0) {
            pointX = 0;
        }
        if (pointX > getWidth()) {
            pointX = getWidth();
        }
        if (pointY < vTickMarkline.getPaddingTop()) {
            pointY = vTickMarkline.getPaddingTop();
        }
        if (pointY > getHeight() - vTickMarkline.getPaddingBottom()) {
            pointY = getHeight() - vTickMarkline.getPaddingBottom();
        }
        // Example: x = 500 with 10.8 px cells gives index 46.
        markLineSelIndex = (int)(pointX / klineCellInfo.cellWidth);
        if (markLineSelIndex < 0) {
            markLineSelIndex = 0;
        }
        // Above 64 bars (the first 43 are cut) the index is clamped so that index + 43, used in
        // refreshInfoViewData, is still in range. With 100 bars the largest index is 56, and 56 + 43 = 99.
        if (calculateKLineDataList.size() > 64 && markLineSelIndex + 44 - 1 >= calculateKLineDataList.size()) {
            markLineSelIndex = calculateKLineDataList.size() - 44;
        }
        // With 64 bars or fewer there is no offset, so the index is only capped at the last bar.
        if (calculateKLineDataList.size() <= 64 && markLineSelIndex >= calculateKLineDataList.size()) {
            markLineSelIndex = calculateKLineDataList.size() - 1;
        }
        // The vertical line is snapped to the centre of the chosen bar, while x and y keep the raw
        // finger point.
        vTickMarkline.setPoint(pointX, pointY, markLineSelIndex * klineCellInfo.cellWidth + klineCellInfo.cellCenter);
        refreshInfoViewData(pointY);
        showInfoView(pointX);
    }
    
    private void onMarkLineHide(){
        if(isShowMarkLine){
            isShowMarkLine = false;
            vTickMarkline.setDrawType(false);
            ktvKline.setDataIndex(-1);
            ktvTrading.setDataIndex(-1);
            ktvSwing.setDataIndex(-1);
            // hideInfoView(false) slides the box out, and when it ends it sets infoViewShowType
            // back to 0.
            hideInfoView(false);
        }
    }
    
    /**
     * The tap's panel is chosen by comparing y with the panel bottoms. That panel's stored
     * indicator then advances and wraps to 0: swing cycles 0 to 11, trading 0 to 1 and trend 0 to
     * 2. For example, swing 11 becomes 0.
     */
    private void onClickChangeIndicator(float y){
        if(y > tradingView.getBottom()){
            int idx = SPUtil.getInt("common_swing_indicator", 0);
            SPUtil.setInt("common_swing_indicator", idx + 1 > 11 ? 0 : idx + 1);
            onIndicatorChanged(2);
        }else if(y > kLineView.getBottom()){
            int idx = SPUtil.getInt("common_trading_indicator", 0);
            SPUtil.setInt("common_trading_indicator", idx + 1 > 1? 0 : idx + 1);
            onIndicatorChanged(1);
        }else {
            int idx = SPUtil.getInt("common_trend_indicator", 0);
            SPUtil.setInt("common_trend_indicator",idx + 1 > 2 ? 0 : idx + 1);
            onIndicatorChanged(0);
        }
    }

    private void refreshInfoViewData(float pointY){
        ktvKline.setDataIndex(markLineSelIndex);
        ktvTrading.setDataIndex(markLineSelIndex);
        ktvSwing.setDataIndex(markLineSelIndex);
        // Maps the displayed index back into the window, and also caps it at the last bar.
        int showIndex = markLineSelIndex + (calculateKLineDataList.size() > 64 ? 43 : 0);
        if(showIndex >= calculateKLineDataList.size()){
            showIndex = calculateKLineDataList.size() - 1;
        }
        StockKLineData currentData = calculateKLineDataList.get(showIndex);
        // At index 0 the bar is compared with itself, so the first bar shows zero change and a
        // neutral colour.
        StockKLineData prevData = calculateKLineDataList.get(showIndex - 1 < 0 ? 0 : showIndex - 1);
    
        tvYValue.setText(getYValue(pointY));
        int period = SPUtil.getInt("common_kline_period", 9);
        // Periods above 8 show the date only, and others show the date and time. dateTime is read
        // as epoch milliseconds by Date.
        if(period > 8){
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        }else {
            simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
        }
        tvTime.setText(simpleDateFormat.format(new Date(currentData.dateTime)));
        tvOpenPrice.setText(currentData.openPrice + "");
        tvOpenPrice.setTextColor(getTextColor(currentData.openPrice - prevData.closePrice));
        tvHighPrice.setText(currentData.highPrice + "");
        tvHighPrice.setTextColor(getTextColor(currentData.highPrice - prevData.closePrice));
        tvLowPrice.setText(currentData.lowPrice + "");
        tvLowPrice.setTextColor(getTextColor(currentData.lowPrice - prevData.closePrice));
        tvClosePrice.setText(currentData.closePrice + "");
        int closePriceColor = getTextColor(currentData.closePrice - prevData.closePrice);
        tvClosePrice.setTextColor(closePriceColor);
        float closeChange = currentData.closePrice - prevData.closePrice;
        tvClosePriceChange.setText(String.format("%.2f",closeChange));
        // The percentage is taken against the previous bar's close. A change of 2 from a close of
        // 100 shows 2.00%.
        tvClosePriceChangePercent.setText(String.format("%.2f",closeChange * (100f / prevData.closePrice)) + "%");
        
        tvClosePriceChange.setTextColor(closePriceColor);
        tvClosePriceChangePercent.setTextColor(closePriceColor);
    
        tvVolume.setText(currentData.volume + "");
        // The volume colour follows the bar's own close minus its open, not the previous close.
        tvVolume.setTextColor(getTextColor(currentData.closePrice - currentData.openPrice));
        
        tvOpen.setText(currentData.openVol + "");
        // Shows the change in openVol from the previous bar, coloured by its sign.
        int openChanged = currentData.openVol - prevData.openVol;
        tvOpenChange.setText(openChanged + "");
        tvOpenChange.setTextColor(getTextColor(openChanged));
    }
    
    /**
     * Uses the same panel split as a tap and turns pointY into a panel-local value by subtracting
     * the bottom of that panel's title view.
     */
    private String getYValue(float pointY){
        if(pointY > tradingView.getBottom()){
            return swingView.getYValue(pointY - ktvSwing.getBottom());
        }else if(pointY > kLineView.getBottom()){
            return tradingView.getYValue(pointY - ktvTrading.getBottom());
        }else {
            return kLineView.getYValue(pointY - ktvKline.getBottom());
        }
    }
    
    /**
     * Positive values take the red resource, negative values the green one and zero the white one.
     */
    private int getTextColor(float value){
        if(value > 0){
            return getResources().getColor(R.color.colorKLineRed);
        }else if(value < 0){
            return getResources().getColor(R.color.colorTxtGreen);
        }else {
            return getResources().getColor(R.color.colorKLineWhite);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Outside drawing mode, every touch is taken from the children and handled here. In
        // drawing mode, touches reach kLineView.
        return !isShowDrawLine;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (kLineDataList == null) {
            // Before any data, no gesture runs.
            return super.onTouchEvent(event);
        }
        if(event.getAction() == MotionEvent.ACTION_UP && !isShowMarkLine){
            // When a finger lifts without the crosshair, the offset becomes the base for the next
            // drag.
            originalMoveDataCount = moveDataCount;
        }
        // Both detectors always get the event, scale first, so neither misses part of a gesture.
        boolean scaleConsumed = scaleGestureDetector.onTouchEvent(event);
        boolean gestureConsumed = gestureDetector.onTouchEvent(event);
        return (gestureConsumed || scaleConsumed) || super.onTouchEvent(event);
    }

    /**
     * On first show the box side is chosen: if the crosshair is right of the 60dp strip the box
     * slides in on the left (type 1), otherwise on the right (type 2). When the crosshair enters
     * the strip on the box's side, the box hides and comes back on the other side.
     */
    private void showInfoView(float pointX){
        llSelectedView.setVisibility(VISIBLE);
        if (animIsPlaying) {
            return;
        }
        switch (infoViewShowType){
            case 0:
                if(pointX > infoViewWidth){
                    infoViewShowType = 1;
                    startInfoViewAnim(true);
                }else {
                    infoViewShowType = 2;
                    startInfoViewAnim(false);
                }
                break;
            case 1:
                if(pointX <= infoViewWidth){
                    hideInfoView(true);
                }
                break;
            case 2:
                if(pointX > getWidth() - infoViewWidth){
                    hideInfoView(true);
                }
                break;
        }
        
    }
    
    /**
     * Left slides from -60dp to 0, and right slides from the view width to the width minus 60dp.
     * setFillAfter keeps the box at the end position.
     */
    private void startInfoViewAnim( boolean isLeft){
        TranslateAnimation translateAnimation;
        infoViewShowType = 1;
        if (isLeft){
            translateAnimation = new TranslateAnimation(-infoViewWidth,0,0,0);
        }else {
            infoViewShowType = 2;
            translateAnimation = new TranslateAnimation(getWidth(),getWidth() - infoViewWidth,0,0);
        }
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        llSelectedView.startAnimation(translateAnimation);
    }
    
    /**
     * With isShow true, the end of the slide-out starts the slide-in on the other side: type 2
     * passes isLeft true. animIsPlaying stays true across the chain. With isShow false, the box
     * stays hidden and the type returns to 0.
     */
    private void hideInfoView(final boolean isShow){
        TranslateAnimation translateAnimation = new TranslateAnimation(0,-infoViewWidth,0 , 0);
        if(infoViewShowType == 2){
            translateAnimation = new TranslateAnimation(getWidth() - infoViewWidth,getWidth(),0,0);
        }
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animIsPlaying = true;
            }
        
            @Override
            public void onAnimationEnd(Animation animation) {
                if(isShow){
                    startInfoViewAnim(infoViewShowType == 2);
                }else {
                    animIsPlaying = false;
                    infoViewShowType = 0;
                }
            }
        
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llSelectedView.startAnimation(translateAnimation);
    }
}
