/*
 * Draws an intraday chart for one or more trading days: price and volume-weighted average price
 * lines in the top two thirds, with volume bars and an open interest line in the bottom third.
 * Tick data arrives through onTickDataChange, grouped per day. refreshShowData flattens the last
 * showDays days, then waits until the view has a width before running refreshViewData. That
 * computes value ranges, then pixel scales, then axis labels, in that order, and only then is
 * onDraw allowed to paint. setKlineTimeData and setLastClosePrice must be called before tick data
 * arrives, because the scales are read from them. A long press shows a crosshair, drawn into an
 * offscreen bitmap that becomes the background of a separate view, and reports the tick under it
 * to the listener; a pinch changes how many days are shown.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dravonia.jkx.R;
import com.dravonia.jkx.server.serverconfig.data.KlineTimeData;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分时图
 */

public class TickView extends View {

    protected Paint textPaint,bgLinePaint,bgPaint;
    protected Paint whiteLinePaint,yellowLinePaint,volumePaint;
    private GestureDetector gestureDetector;//手势
    protected List<String> priceMarks; // 坐标点的股价
    protected List<String> pricePctMarks; // 坐标点的涨跌幅
    protected List<String> volumeMarks; // 坐标点的成交量
    protected List<String> openMarks; // 坐标点的持仓量
    protected List<TimeMarkInfo> timeMarks; // 坐标点的时刻

    protected float textHeight;// 文字的高度
    protected int textSize =14;
    protected int timeMarkCount = 6;// 给定几个时刻值
    protected int priceMarkCount = 7;// 给定几个股价值
    protected int volumeMarkCount = 5;// 给定几个成交量
    protected float priceMin, priceMax;// 最高、最低股价
    protected float volumeMax;// 最高成交量
    protected float volumeMin;// 最低成交量
    protected float openMax;// 最高持仓量
    protected float openMin;// 最低持仓量
    protected float cellWidth; // 列宽度（即每分钟横坐标的宽度）
    protected float timeMarkWidth; // 时间坐标点之间的宽度
    /**
     * priceViewHeight is the view height minus the volume area; priceCellHeight is pixels per
     * price unit, and priceMarkHeight is the gap between horizontal price grid lines.
     */
    protected float priceViewHeight,priceCellHeight,priceMarkHeight;//股价视图
    protected float volumeViewHeight,volumeCellHeight,volumeLineViewHeight,volumeMarkHeight;// 成交量图的高度，和一单位成交量高度
    protected float openCellHeight;// 一单位持仓量高度
    protected float bgLineWidth =1,lineWidth=2;//背景线的宽度

    /**
     * Centre of the price scale and the base for the percentage labels on the right.
     */
    private float lastClosePrice;
    private OnDataSelectedListener listener;
    /**
     * markLineCanvas draws into markLineBitmap; both are created once, at the view size, the first
     * time the crosshair is drawn.
     */
    protected Canvas markLineCanvas;
    protected Bitmap markLineBitmap;
    /**
     * Crosshair position in view coordinates, clamped while dragging.
     */
    protected float markLineX;
    protected float markLineY;
    /**
     * Set by a long press and cleared by a single tap; while set, scrolling moves the crosshair
     * and pinch zoom is refused.
     */
    protected boolean isShowMarkLine =false;
    /**
     * Receives the crosshair bitmap as its background; without it drawMarkLine does nothing.
     */
    protected View tickMarklineView;

    private SimpleDateFormat sdfTime,sdfDay;

    /**
     * One entry per trading day, with session start and end times in milliseconds; its last
     * entries are matched to the last days of tickDataGroup.
     */
    protected List<KlineTimeData> klineTimeDataList;

    /**
     * Kept between 1 and the number of day groups by refreshShowData and the pinch handler.
     */
    protected int showDays =1;//展示天数
    //当前页面数据和缩放后的数据
    protected CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> tickDataGroup;
    /**
     * One flat list per shown day, oldest day first; each tick is drawn one minute column to the
     * right of the one before it.
     */
    protected List<List<StockTickData>> showTickDataList;

    public TickView(Context context) {
        super(context);
        init();
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        sdfTime = new SimpleDateFormat("HH:mm");
        sdfDay = new SimpleDateFormat("MM/dd");

        whiteLinePaint = new Paint();
        whiteLinePaint.setStrokeWidth(lineWidth);
        whiteLinePaint.setColor(getResources().getColor(R.color.colorKLineWhite));

        yellowLinePaint = new Paint();
        yellowLinePaint.setStrokeWidth(lineWidth);
        yellowLinePaint.setColor(getResources().getColor(R.color.colorKLineYellow));

        volumePaint = new Paint();
        // cellWidth is still 0 here; the real bar width is set once initCellHeight knows the view
        // width.
        volumePaint.setStrokeWidth(cellWidth - 1);

        textPaint = new Paint();
        textPaint.setTextSize(Utils.dpToPx(textSize));
        textPaint.setColor(getResources().getColor(R.color.colorTxtGreen));

        bgLinePaint = new Paint();
        bgLinePaint.setStyle(Paint.Style.STROKE);
        bgLinePaint.setStrokeWidth(bgLineWidth);
        bgLinePaint.setColor(getResources().getColor(R.color.colorKLineGridBg));

        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.colorKLineBgOtherDay));

        gestureDetector = new GestureDetector(getContext(),new GestureDetector.OnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture, so later scroll, long-press and tap callbacks
                // are delivered.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap only hides a crosshair that is already shown; drawMarkLine then clears the
                // bitmap and draws nothing new.
                if (isShowMarkLine){
                    isShowMarkLine = false;
                    drawMarkLine();

                    if (listener != null) listener.onDataSelectedCancel();
                }

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                if (isShowMarkLine){
                    // distanceX and distanceY are old position minus new, so subtracting moves the
                    // crosshair with the finger: a 20 px drag to the right gives distanceX -20 and
                    // markLineX grows by 20.
                    markLineX -= distanceX;
                    markLineY -= distanceY;
                    if (markLineX < 0f) markLineX = 0f;
                    if (markLineX > getWidth()) markLineX = getWidth();
                    if (markLineY < textHeight) markLineY = textHeight;
                    if (markLineY > getHeight()-textHeight) markLineY = getHeight()- textHeight;
                    drawMarkLine();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The crosshair starts at the press point only if it is not already shown.
                if (!isShowMarkLine){
                    isShowMarkLine = true;
                    markLineX = e.getX();
                    markLineY = e.getY();
                    drawMarkLine();
                }

                //发送一个取消事件
                MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis() - 1500, SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL,e.getX(), e.getY(), 0);
                // Feeding ACTION_CANCEL through both detectors clears the GestureDetector's
                // long-press state, so further moves of the same finger reach onScroll and drag
                // the crosshair; the event came from MotionEvent.obtain, so it is recycled
                // afterwards.
                onTouchEvent(cancelEvent);
                cancelEvent.recycle();

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });


        Rect rect = new Rect();
        textPaint.getTextBounds("88", 0, 2, rect);
        // Height of two digits plus 10 px; used as the top margin above the price grid and as the
        // band at the bottom that holds the time labels.
        textHeight = rect.height() + 10;
    }

    public void setOnDataSelectedListener(OnDataSelectedListener listener) {
        this.listener = listener;
    }

    public void setTickMarklineView(View tickMarklineView) {
        this.tickMarklineView = tickMarklineView;
    }

    public void setLastClosePrice(float lastClosePrice) {
        this.lastClosePrice = lastClosePrice;
    }

    //初始化分时数据（时间模板）
    public void setKlineTimeData(List<KlineTimeData> klineTimeDataList){
        // Only stored here; initCellHeight and drawData index its last showDays entries, so it
        // must hold at least as many days as tickDataGroup.
        this.klineTimeDataList = klineTimeDataList;
    }

    public void onTickDataChange(CopyOnWriteArrayList<CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>>> tickDataGroup) {
        // Null or empty input is ignored, so the last data shown stays on screen.
        if (tickDataGroup == null || tickDataGroup.size() == 0) return;
        this.tickDataGroup = tickDataGroup;
        refreshShowData();
    }

    private void refreshShowData(){
        // Counting i down from showDays picks the oldest shown day first: with 5 groups and
        // showDays 3, groups 2, 3 and 4 are taken, and each day's sublists are joined into one
        // list.
        if (tickDataGroup.size() < showDays) showDays = tickDataGroup.size();
        showTickDataList = new ArrayList<>();
        for (int i = showDays; i > 0 ; i--) {
            List<StockTickData> dayDatas = new ArrayList<>();
            CopyOnWriteArrayList<CopyOnWriteArrayList<StockTickData>> dayGroupTickData = tickDataGroup.get(tickDataGroup.size() - i);
            for (int j = 0;j < dayGroupTickData.size();j ++){
                dayDatas.addAll(dayGroupTickData.get(j));
            }
            showTickDataList.add(dayDatas);
        }

        // Sizes depend on the view width, so the runnable posts itself again until layout has
        // given the view a width, then computes the scales on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if(getWidth() == 0){//View未测量完成
                    post(this);
                }else{
                    refreshViewData();
                }
            }
        });
    }

    public void refreshViewData(){
        if (showTickDataList != null && showTickDataList.size() > 0) {
            // dataIsReady stays false while the fields are rebuilt, so a draw in between paints
            // nothing; the order matters because the cell heights divide by the ranges, and the
            // labels are built from those ranges.
            dataIsReady =false;
            initMaxAndMinValue();
            initCellHeight();// 2
            initMarkTexts();// 3 先算坐标点模块
            dataIsReady = true;
            invalidate();// 4 再进行绘制
        }
    }

    // 1 最先进行调用（初始化数据）
    protected void initMaxAndMinValue() {
        // -1 marks that no tick has been seen yet; the first non-empty day seeds every extreme
        // from its first tick.
        priceMax = -1;
        for (int i = 0;i < showTickDataList.size();i ++){
            List<StockTickData> tickDataList = showTickDataList.get(i);
            if (tickDataList.size() == 0) continue;
            if (priceMax == -1){
                priceMax = tickDataList.get(0).lastPrice;
                priceMin = tickDataList.get(0).lastPrice;
                volumeMax = tickDataList.get(0).volume;
                volumeMin = tickDataList.get(0).volume;
                openMax = tickDataList.get(0).openInt;
                openMin = tickDataList.get(0).openInt;
            } else {
                // A later day's first tick counts too, or a day opening at its extreme is drawn
                // outside the scale.
                priceMax = Math.max(priceMax, tickDataList.get(0).lastPrice);
                priceMin = Math.min(priceMin, tickDataList.get(0).lastPrice);
                volumeMax = Math.max(volumeMax, tickDataList.get(0).volume);
                volumeMin = Math.min(volumeMin, tickDataList.get(0).volume);
                openMax = Math.max(openMax, tickDataList.get(0).openInt);
                openMin = Math.min(openMin, tickDataList.get(0).openInt);
            }
            // The average line is cumulative within each day: it starts at that day's first price,
            // and the sums begin again for each day.
            tickDataList.get(0).avgPrice = tickDataList.get(0).lastPrice;
            float sumPrice = tickDataList.get(0).lastPrice * tickDataList.get(0).volume;
            float sumVolume = tickDataList.get(0).volume;
            for (int j = 1;j < tickDataList.size();j ++){
                sumPrice += tickDataList.get(j).lastPrice * tickDataList.get(j).volume;
                sumVolume += tickDataList.get(j).volume;
                // Until the first traded volume there is no average, so the price stands for it,
                // as for the day's first tick.
                if (sumVolume == 0){
                    tickDataList.get(j).avgPrice = tickDataList.get(j).lastPrice;
                }else {
                    // Volume-weighted average rounded half up to 2 places: ticks (10.00, 100) and
                    // (10.20, 300) give 4060 / 400 = 10.15.
                    tickDataList.get(j).avgPrice = new BigDecimal(sumPrice / sumVolume).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if (priceMax < tickDataList.get(j).lastPrice) {
                    priceMax = tickDataList.get(j).lastPrice;
                }
                if (priceMin > tickDataList.get(j).lastPrice) {
                    priceMin = tickDataList.get(j).lastPrice;
                }
                if (volumeMax < tickDataList.get(j).volume) {
                    volumeMax = tickDataList.get(j).volume;
                }
                if (volumeMin > tickDataList.get(j).volume) {
                    volumeMin = tickDataList.get(j).volume;
                }
                if (openMax < tickDataList.get(j).openInt) {
                    openMax = tickDataList.get(j).openInt;
                }
                if (openMin > tickDataList.get(j).openInt) {
                    openMin = tickDataList.get(j).openInt;
                }

                //止损除0问题
                if (volumeMin == volumeMax)
                    volumeMax = volumeMin+10f;

                if (openMin == openMax)
                    openMax = openMin+10f;

            }
        }
        // The price range is made symmetric around the last close, using the wider side: with
        // close 10, max 10.5 and min 9.8, absMax 0.5 wins and min becomes 9.5, so the close sits
        // on the middle grid line.
        float absMax = Math.abs(priceMax - lastClosePrice);
        float absMin = Math.abs(priceMin - lastClosePrice);
        if (absMax > absMin){
            priceMin = lastClosePrice - absMax;
        }else {
            priceMax = lastClosePrice + absMin;
        }
        // Every price at the last close leaves no range to divide by; 1% either side keeps the
        // line on the middle grid line.
        if (priceMax == priceMin){
            // A close of 10 gives a band of 0.1; a close of 0 still gets 0.01 so the range is
            // never zero.
            float band = Math.max(Math.abs(lastClosePrice) / 100, 0.01f);
            priceMax = lastClosePrice + band;
            priceMin = lastClosePrice - band;
        }
    }

    protected void initCellHeight() {
        // getHeight() is an int, so this is integer division: a height of 600 gives a volume area
        // of 200 and a price area of 400.
        volumeViewHeight = getHeight()/3;
        priceViewHeight = getHeight() - volumeViewHeight;

        // Each mark's lastTime is its offset in minutes from the left edge. Up to 2 days, every
        // session start gets a mark, and each day's first session gets a full line; for more days,
        // only day starts are marked. Sessions 9:30-11:30 and 13:00-15:00 add 120 + 120 minutes,
        // giving marks at 0 and 120.
        timeMarks = new ArrayList<>();
        long lastTime = 0;
        for (int i = showDays;i > 0;i --){
            KlineTimeData timeData = klineTimeDataList.get(klineTimeDataList.size() -i);
            if (showDays > 2) timeMarks.add(new TimeMarkInfo(lastTime,timeData.startTime,true));
            for (int j = 0;j < timeData.timeItems.size();j ++){
                if (showDays <= 2)  timeMarks.add(new TimeMarkInfo(lastTime,timeData.timeItems.get(j).startTime,j == 0));
                lastTime += (timeData.timeItems.get(j).endTime - timeData.timeItems.get(j).startTime)/1000/60;
            }
        }

        // After the loop, lastTime is the total minutes shown: 720 px over 240 minutes gives 3 px
        // per minute.
        cellWidth = getWidth() / (float) lastTime;
        // A volume bar fills its minute but 1 px; under 1 px wide it is a hairline.
        volumePaint.setStrokeWidth(Math.max(cellWidth - 1, 0));

        if (showDays == 1){
            timeMarkCount = 6;
        }else {
            timeMarkCount = showDays + 1;
        }

        timeMarkWidth  = getWidth() / (timeMarkCount-1);

        // The top textHeight is left as margin: a price area of 400, textHeight 30 and a range of
        // 1.0 give 370 px per price unit.
        priceCellHeight = (priceViewHeight-textHeight) / (priceMax - priceMin);// 每一价格的高度
        // Seven price marks give six gaps: 370 / 6 is about 61.7 px.
        priceMarkHeight = (priceViewHeight-textHeight) / (priceMarkCount-1);// 给定n个股价，每个股价之间的间距

        volumeCellHeight = (volumeViewHeight-textHeight) / (volumeMax - volumeMin);// 每一成交量的高度
        openCellHeight = (volumeViewHeight-textHeight) / (openMax - openMin);// 每一持仓量的高度
        volumeLineViewHeight = volumeViewHeight - textHeight;
        // Divided by the count rather than count - 1, because drawBg places volume lines at gaps 1
        // to volumeMarkCount below the price area.
        volumeMarkHeight = (volumeViewHeight-textHeight) / volumeMarkCount;// 给定n个成交量，每个成交量之间的间距
    }

    // 3
    protected void initMarkTexts() {
        // Every label is inserted at index 0, so each list runs from the top grid line down to the
        // bottom one.
        priceMarks = new ArrayList<>();
        pricePctMarks = new ArrayList<>();
        volumeMarks = new ArrayList<>();
        openMarks = new ArrayList<>();

        // For 9.5 to 10.5 the step is 1/6, giving labels 10.50 down to 9.50 and, with a close of
        // 10, +5.00% down to -5.00%.
        float priceStep = ((priceMax - priceMin) / (float) (priceMarkCount - 1));// 先算股价坐标点
        for (int i = 0; i < priceMarkCount; i++) {
            float price = priceMin + i * priceStep;
            priceMarks.add(0, String.format("%.2f",price));
            if (lastClosePrice != 0){
                pricePctMarks.add(0, String.format("%.2f", (price/lastClosePrice-1)*100)+"%");
            }else if (priceMin != 0){
                pricePctMarks.add(0, String.format("%.2f", -((price+priceMin)/(lastClosePrice+priceMin)-1)*100)+"%");
            }else {
                pricePctMarks.add(0, "0.00" +"%");
            }
        }

        // Five labels from volumeMin upward, listed from highest to lowest: with a range of 0 to
        // 1000 the step is 200, giving 800, 600, 400, 200 and 0; the open interest labels are
        // built the same way.
        float volumeStep = (volumeMax - volumeMin) / (float) (volumeMarkCount);// 再算成交量坐标点
        float openStep = (openMax - openMin) / (float) (volumeMarkCount);// 再算持仓量坐标点
        for (int i = 0; i < volumeMarkCount; i++) {
            volumeMarks.add(0, String.valueOf(Math.round(volumeMin + i * volumeStep)));
            openMarks.add(0, String.valueOf(Math.round(openMin + i * openStep)));
        }
    }

    /**
     * False until the first full computation, so nothing is drawn before data and sizes exist.
     */
    private boolean dataIsReady = false;

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dataIsReady) return; // 2
        // Recomputes the pixel scales if they were last computed while the view still had no
        // height.
        if (volumeViewHeight == 0 && showTickDataList != null) {
            initCellHeight();
        }
        if (showTickDataList == null || showTickDataList.size() == 0) return;
        // 1 定义横坐标、总高度、宽度、最高点最低点，背景线、折叠成交量柱形
        drawBg(canvas);
        // 2
        drawData(canvas);
    }

    private void drawBg(Canvas canvas){ // 1 画背景
        // With several days, earlier days are shaded from the left edge up to the start of the
        // last day. For more than 2 days the last mark is that day start. For 2 days the last
        // full-line mark is searched for: with 240-minute days the marks sit at 0 (full), 120, 240
        // (full) and 360, so the shading ends at 240 minutes.
        if (showDays > 1){
            TimeMarkInfo endTimeInfo = timeMarks.get(timeMarks.size() -1);
            if (showDays == 2){
                for (int i = timeMarks.size();i > 0;i--){//最后一个分界线的位置
                    if (timeMarks.get(i-1).isFullLine){
                        endTimeInfo = timeMarks.get(i-1);
                        break;
                    }
                }
            }
            canvas.drawRect(0,textHeight,endTimeInfo.lastTime * cellWidth,getHeight()-textHeight,bgPaint);
        }
        textPaint.setColor(getResources().getColor(R.color.colorKLineBgText));
        Path path = new Path();
        for (int i = 0; i < priceMarkCount; i++) {
            // Rows run from textHeight down to priceViewHeight; the top, middle and bottom lines
            // are solid and the rest dashed. Labels above the middle keep the background text
            // colour, the middle label is white and those below are green.
            float lineHeight = textHeight + i * priceMarkHeight;

            if (i == 0 || i ==( priceMarkCount/2) || i ==(priceMarkCount - 1)){
                bgLinePaint.setPathEffect(null);
            }else {
                bgLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
            }

            if (i == priceMarkCount/2){
                textPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            }else if (i > priceMarkCount/2){
                textPaint.setColor(getResources().getColor(R.color.colorTxtGreen));
            }
            path.reset();
            path.moveTo(0, lineHeight);
            path.lineTo(getWidth(), lineHeight);
            canvas.drawPath(path, bgLinePaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(priceMarks.get(i)+"", 0, lineHeight, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(pricePctMarks.get(i), getWidth(), lineHeight, textPaint);
        }

        textPaint.setColor(getResources().getColor(R.color.colorKLineBgText));
        for (int i = 1; i <= volumeMarkCount; i++) {
            // The last volume line lands at priceViewHeight + volumeViewHeight - textHeight, the
            // bottom of the chart area; it is drawn solid and left without labels.
            float lineHeight = priceViewHeight + (i * volumeMarkHeight);
            if (i == volumeMarkCount){
                bgLinePaint.setPathEffect(null);
            }else {
                bgLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
            }

            path.reset();
            path.moveTo(0, lineHeight);
            path.lineTo(getWidth(), lineHeight);
            canvas.drawPath(path, bgLinePaint);

            if (i == volumeMarkCount) continue;
            // Volume labels are drawn 5 px above their grid line, on the left, with open interest
            // labels on the right.
            lineHeight -= 5;

            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(volumeMarks.get(i-1)+"", 0, lineHeight, textPaint);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(openMarks.get(i-1)+"", getWidth(), lineHeight, textPaint);
        }

        // Time labels sit 5 px above the bottom edge, inside the bottom textHeight band; each
        // vertical line is placed at its mark's minute offset times cellWidth.
        float textMarkHeight = getHeight()-5;
        textPaint.setTextAlign(Paint.Align.LEFT);
        bgLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
        for (int i = 0; i < timeMarks.size(); i++) {
            float lineMarkWidth = cellWidth*timeMarks.get(i).lastTime;

            path.reset();
            path.moveTo(lineMarkWidth, textHeight);
            path.lineTo(lineMarkWidth, getHeight()-textHeight);
            if (timeMarks.get(i).isFullLine){
                bgLinePaint.setPathEffect(null);
            }else {
                bgLinePaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
            }
            canvas.drawPath(path,bgLinePaint);

            textPaint.setTextAlign(Paint.Align.LEFT);
            if (showDays > 2){
                // More than 2 days shows month and day at each day start; otherwise hours and
                // minutes at each session start.
                canvas.drawText(sdfDay.format(new Date(timeMarks.get(i).time)), lineMarkWidth, textMarkHeight, textPaint);
            }else {
                canvas.drawText(sdfTime.format(new Date(timeMarks.get(i).time)), lineMarkWidth, textMarkHeight, textPaint);
            }

        }
    }

    private void drawData(Canvas canvas){
        int tempSaveCount = canvas.save();
        // After this translate, y = 0 is the bottom of the price area: prices are drawn at
        // negative y, and volume and open interest use volumeLineViewHeight as their baseline.
        canvas.translate(0,priceViewHeight);
        for (int i = 0;i < showTickDataList.size();i++){
            // firstPriceX is the total minutes of the shown days before day i, times cellWidth.
            // With 10 template days and showDays 3, day 1 adds only the minutes of entry 7.
            int endIndex = klineTimeDataList.size() - (showDays-i);
            int startIndex = klineTimeDataList.size() -showDays;
            float firstPriceX = 0;
            while (startIndex < endIndex){
                firstPriceX += klineTimeDataList.get(startIndex).allTimeMinute;
                startIndex++;
            }
            firstPriceX = firstPriceX*cellWidth;
            for (int j = 0;j < showTickDataList.get(i).size();j++){
                StockTickData tickData = showTickDataList.get(i).get(j);
                // Each segment joins tick j - 1 to tick j, so the first tick serves only as a
                // start point.
                if (j == 0) continue;
                StockTickData beforeTickData = showTickDataList.get(i).get(j-1);
                drawPrice(canvas,firstPriceX,j,tickData,beforeTickData);
                drawVolumeLine(canvas,firstPriceX,j,tickData,beforeTickData);
                drawVolumeRectangle(canvas,firstPriceX,j,tickData,beforeTickData);
            }

        }
        canvas.restoreToCount(tempSaveCount);
    }

    /**
     * y = -(price - priceMin) * priceCellHeight puts priceMin at the bottom of the price area and
     * priceMax textHeight below the top of the view.
     */
    private void drawPrice(Canvas canvas,float firstPriceX,int i, StockTickData tickData,StockTickData beforeTickData){
        //价格曲线
        canvas.drawLine(firstPriceX+cellWidth*(i-1),-(beforeTickData.lastPrice - priceMin)*priceCellHeight,firstPriceX+cellWidth*i,-(tickData.lastPrice-priceMin)*priceCellHeight,whiteLinePaint);
        //平均曲线
        canvas.drawLine(firstPriceX+cellWidth*(i-1),-(beforeTickData.avgPrice - priceMin) * priceCellHeight,firstPriceX+cellWidth*i,-(tickData.avgPrice-priceMin) * priceCellHeight,yellowLinePaint);
    }

    private void drawVolumeLine(Canvas canvas,float firstPriceX,int i,StockTickData currentTickData,StockTickData lastTickData){
        // Open interest is scaled into the volume area: openMin lies on the bottom grid line at
        // volumeLineViewHeight, and openMax at 0, the top of the volume area.
        canvas.drawLine(firstPriceX+cellWidth*(i-1),-(lastTickData.openInt - openMin)*openCellHeight + volumeLineViewHeight,firstPriceX+cellWidth*i,-(currentTickData.openInt - openMin)*openCellHeight + volumeLineViewHeight,whiteLinePaint);
    }
    private void drawVolumeRectangle(Canvas canvas,float firstPriceX,int i,StockTickData currentTickData,StockTickData lastTickData){
        // Ticks with no volume get no bar. Bars are red when the price rose from the previous
        // tick, white when it is unchanged and green when it fell, and they rise from the bottom
        // line in proportion to volume - volumeMin.
        if (currentTickData.volume == 0) return;
        if (currentTickData.lastPrice > lastTickData.lastPrice){
            volumePaint.setColor(getResources().getColor(R.color.colorKLineRed));
        }else if (currentTickData.lastPrice == lastTickData.lastPrice){
            volumePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        }else {
            volumePaint.setColor(getResources().getColor(R.color.colorTxtGreen));
        }
        canvas.drawLine(firstPriceX+i*cellWidth,0+volumeLineViewHeight,firstPriceX+i*cellWidth,-(currentTickData.volume - volumeMin)*volumeCellHeight+volumeLineViewHeight,volumePaint);
    }

    private void drawMarkLine(){
        if (tickMarklineView == null || showTickDataList == null || showTickDataList.size() == 0) return;
        // The bitmap keeps the size the view had when it was first created.
        if (markLineBitmap == null){
            markLineBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            markLineCanvas = new Canvas(markLineBitmap);
        }
        // PorterDuff.Mode.CLEAR wipes every pixel whatever the colour, so each call starts from an
        // empty layer; when the crosshair is hidden, the empty bitmap is what gets set as the
        // background.
        markLineCanvas.drawColor(getResources().getColor(R.color.colorTransparent),PorterDuff.Mode.CLEAR);

        if (isShowMarkLine){
            markLineCanvas.drawLine(0,markLineY,getWidth(),markLineY,whiteLinePaint);
            markLineCanvas.drawLine(markLineX,textHeight,markLineX,getHeight()-textHeight,whiteLinePaint);

            if (listener != null){//获取坐标选中点的数据，转换之后的
                int showTickGroup = showTickDataList.size()-1;
                // The minute column under the crosshair. With several days, full-line marks are
                // walked from the right: each one at or past the column moves back one day, and
                // the first one left of the column is subtracted. With 240-minute days and full
                // lines at 0 and 240, minute 300 becomes index 60 of the last day, and minute 100
                // becomes index 100 of the first.
                int dataIndex = (int)(markLineX/cellWidth);
                if (showDays > 1){
                    for (int i = timeMarks.size()-1;i >= 0;i--){
                        if (timeMarks.get(i).isFullLine){
                            if (timeMarks.get(i).lastTime < dataIndex){
                                dataIndex = (int)(dataIndex - timeMarks.get(i).lastTime);
                                break;
                            }else {
                                showTickGroup -= 1;
                                if (showTickGroup  < 0) showTickGroup = 0;
                            }
                        }
                    }
                }
                // A column past the last tick received, for example later in a session that is
                // still in progress, selects that day's last tick.
                if (dataIndex >= showTickDataList.get(showTickGroup).size()) dataIndex = showTickDataList.get(showTickGroup).size()-1;
                if (dataIndex < 0) dataIndex = 0;
                String selectLabel;
                // Reverses the drawing scale. With priceViewHeight 400, priceMin 9.5 and 370 px
                // per unit, y = 215 reads 185 / 370 + 9.5 = 10.00; below the price area the value
                // is read as volume instead.
                if (markLineY > priceViewHeight){
                    selectLabel = String.valueOf((int)((volumeLineViewHeight-(markLineY-priceViewHeight))/volumeCellHeight+volumeMin));
                }else {
                    selectLabel = String.format("%.2f", (priceViewHeight-markLineY) / priceCellHeight + priceMin);
                }

                // The previous tick is null for a day's first index, and the tick is null over a
                // day without ticks.
                listener.onDataSelected(markLineX,selectLabel,showTickDataList.get(showTickGroup).isEmpty()?null:showTickDataList.get(showTickGroup).get(dataIndex),dataIndex > 0?showTickDataList.get(showTickGroup).get(dataIndex-1):null);
            }
        }
        tickMarklineView.setBackground(new BitmapDrawable(getResources(),markLineBitmap));
    }

    /**
     * Acts only when the pinch ends and changes the view by one day per gesture, however far the
     * fingers moved.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
        private int lastChangeCount;
        private double lastDistance;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Returning false makes the detector ignore this pinch while the crosshair is shown.
            if (isShowMarkLine) return false;
            lastDistance = scaleGestureDetector.getPreviousSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Fingers closing, so the span shrinks (e.g. 300 to 200), shows one more day up to the
            // number of groups; spreading shows one fewer, down to 1.
            if (lastDistance > scaleGestureDetector.getCurrentSpan()){
                showDays ++;
                if (showDays > tickDataGroup.size()) showDays = tickDataGroup.size();
            }else {
                showDays --;
                if (showDays < 1) showDays = 1;
            }

            refreshShowData();
        }
    };


    /**
     * Field initialisers run after the superclass constructor, so getContext() already has a value
     * here.
     */
    private ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(getContext(),scaleGestureListener);
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before any tick data the gestures are not handled, so taps and presses get the default
        // View behaviour.
        if (tickDataGroup == null) return super.onTouchEvent(event);
        boolean result = scaleGestureDetector.onTouchEvent(event);
        // The gesture detector is called first, so it sees every event even when the scale
        // detector has handled it.
        result = gestureDetector.onTouchEvent(event)||result;
        return result ||super.onTouchEvent(event);
    }

    /**
     * lastTime is the mark's minute offset from the left edge, time is the epoch milliseconds
     * shown as its label, and isFullLine marks a solid line that also serves as a day boundary for
     * the crosshair lookup.
     */
    private class TimeMarkInfo{

        public long lastTime;//在数据中的开始时间
        public long time;
        public boolean isFullLine;//是否画分界线

        public TimeMarkInfo(long lastTime,long time,boolean isFullLine) {
            this.lastTime = lastTime;
            this.time = time;
            this.isFullLine = isFullLine;
        }
    }

    /**
     * onDataSelected gets the crosshair x, the price or volume label read at its y, the tick under
     * it and the tick before it; onDataSelectedCancel is sent when a tap hides the crosshair.
     */
    public interface OnDataSelectedListener{
        void onDataSelected(float x, String y, StockTickData tickData,StockTickData lastTickData);
        void onDataSelectedCancel();
    }
}
