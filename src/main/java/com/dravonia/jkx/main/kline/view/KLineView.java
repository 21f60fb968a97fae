/*
 * Draws a candlestick price chart with one trend overlay and lets the user add, select, drag and
 * store drawn lines on top of it. initScaleplate turns the price range into pixels per price unit.
 * onDraw then paints the grid, the bars with their overlay, all drawn lines and the high and low
 * labels, in that order, on a canvas shifted down by topY so that a price p lands at view y topY -
 * p*priceCellHeight. Touches go to a GestureDetector: onDown either adds a dot to the pending new
 * line or hit-tests saved lines, onScroll drags the active dot or the whole line, and ACTION_UP
 * writes the selected line back to DrawLineTable. Dots hold a bar time and a price rather than
 * pixels, so their positions are recomputed on every draw.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.R;
import com.dravonia.jkx.database.DrawLineTable;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.bean.MarksInfo;
import com.dravonia.jkx.main.kline.viewer.IDrawLineViewer;
import com.dravonia.jkx.main.kline.viewer.OnDrawLineSelectedListener;
import com.dravonia.jkx.main.kline.viewer.OnMagnifyingListener;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements IDrawLineViewer so outside controls can start a line, delete a dot, confirm or cancel
 * a broken line and ask for a redraw. The bar list, the cell sizes and the max/min info are
 * inherited from BaseIndicatorView.
 */
public class KLineView extends BaseIndicatorView implements IDrawLineViewer {

    /**
     * In raw pixels, not converted from dp. It is the solid dot drawn at each handle of the
     * selected line.
     */
    private static final float lineDotRadius = 12;		                                    /*划线时的点半径*/

    /**
     * Used as a half-width in both x and y, so a handle hit is a 44 px square rather than a
     * circle. It is also the vertical tolerance when testing a tap against a line body.
     */
    private static final float lineDotRadius2 = 22;		                                    /*划线时的外圈点半径，也是触摸判定范围*/

    /**
     * In dp; init converts it with Utils.dpToPx for the shared drawLinePaint.
     */
    private static final int lineTextSize = 10;		                                        /*划线文字大小*/

    /**
     * Read from shared preferences in onIndicatorChange, together with trendIndicator.
     */
    private int styleIndicator = 0;
    /**
     * Besides choosing the overlay in drawData, the value 2 makes initScaleplate scale to the BOLL
     * range instead of the bar price range. Any value outside 0 to 2 draws the bars with no
     * overlay.
     */
    private int trendIndicator = 0;                                                         //0 均线，1SAR，2BOLL
    private OnDrawLineSelectedListener lineSelectedListener;                                /*划线被选中后回调*/
    private OnMagnifyingListener magnifyingListener;                                        /*放大镜回调*/

    /*划线数据库*/
    private DrawLineTable drawLineTable;                                                    /*划线的数据库表引用*/
    /**
     * Saved lines in draw order. The last one is painted on top and is hit-tested first.
     * setDrawLineInfo can replace this list with the caller's own list, which then also receives
     * the lines this view adds.
     */
    private List<DrawLineInfo> drawLineInfos;                                               /*划线数据集合*/
    /**
     * Line being built dot by dot. It moves into drawLineInfos once its _id is not -1 after an
     * insert, and stays here until then.
     */
    private DrawLineInfo newLineInfo;                                                       /*正在添加的新划线*/
    /**
     * Snapshot of the selected line taken in onDown. Whole-line drags offset from these dot values
     * rather than from the live ones, so a drag does not add up across scroll events.
     */
    private DrawLineInfo oldSelDrawLineInfo;                                                /*被选中之前的划线*/
    /**
     * Line whose handles are drawn and which drags, dot deletion and ACTION_UP act on. Drawn lines
     * are matched to it by _id, not by reference.
     */
    private DrawLineInfo selDrawLineInfo;                                                   /*被选中的划线*/
    private Paint drawLinePaint;                                                            /*划线画笔*/

    /**
     * topY and bottomY are maxValue and minValue times priceCellHeight, in the same upward
     * coordinate that getDotY returns. Translating the canvas by topY puts price maxValue at view
     * y 0.
     */
    private float topY;                                                                     /*顶部Y值，视图中的实际坐标值*/
    private float bottomY;                                                                  /*底部Y值，视图中的实际坐标值*/

    /**
     * Height over width, the slope of the view's diagonal. getStraightLinePointFs compares a
     * line's slope with it to choose between extending to the top and bottom edges or to the left
     * and right edges.
     */
    private float viewSlope;                                                                /*视图斜率*/

    /**
     * Price and bar dateTime under the finger at the last onDown that hit-tested lines. onScroll
     * measures a whole-line drag from these.
     */
    private float downPrice;                                                                /*按下时的价格*/
    private long downTime;                                                                  /*按下时的时间*/

    /**
     * Price range that maps onto the full view height: the bar range, or the BOLL range when that
     * overlay is chosen.
     */
    private float maxValue;                                                                 /*最大Y轴坐标值*/
    private float minValue;                                                                 /*最小Y轴坐标值*/

    /**
     * Pixels per price unit. It is zero until initScaleplate runs with a laid-out height, and
     * onDraw takes zero as the signal to compute the scale.
     */
    private float priceCellHeight=0;                                                        /*单价格高度*/

    /**
     * Spacing of the dashed grid lines: the height split into priceMarkCount+1 equal bands.
     */
    private float priceMarkHeight=0;                                                        /*价格标尺高度*/
    private static final float priceMarkCount=2;                                              /*划分的价格标尺数*/
    /**
     * Labels for the dashed grid lines, ordered from the top line down.
     */
    private List<String> priceMarkStrs;                                                     /*价格标尺字符串*/

    /**
     * Recomputed in drawData on every draw from the bar highs and lows, and read by drawMaxMinTag
     * right after. On ties the earliest bar wins, because only a strictly higher high or a
     * strictly lower low replaces the current one.
     */
    public float maxItemPrice;                                                              /*区间最高价格*/
    public int maxItemIndex=0;                                                              /*区间最高价下标*/
    public float minItemPrice;                                                              /*区间最低价格*/
    public int minItemIndex=0;                                                              /*区间最低价下标*/

    /**
     * Every constructor runs init after the superclass constructor, so the table, the list and the
     * paint exist before any draw or touch.
     */
    public KLineView(Context context) {
        super(context);
        init();
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * drawLinePaint is shared by every drawn line, its labels and its handles. Its FILL style is
     * the default that the line drawers restore after using STROKE for a while. onIndicatorChange
     * runs last so that the indicator choice is read before the first draw.
     */
    public void init(){
        drawLineTable = new DrawLineTable();
        drawLineInfos = new ArrayList<>();
        drawLinePaint = new Paint();
        drawLinePaint.setTextSize(Utils.dpToPx(lineTextSize));
        drawLinePaint.setStyle(Paint.Style.FILL);
        onIndicatorChange();
    }

    /*添加划线选中监听*/
    public void setOnDrawLineSelectedListener(OnDrawLineSelectedListener lineSelectedListener){
        this.lineSelectedListener = lineSelectedListener;
    }

    /*添加手指触屏屏幕放大镜事件监听*/
    public void setOnMagnifyingListener(OnMagnifyingListener magnifyingListener){
        this.magnifyingListener = magnifyingListener;
    }

    /**
     * A null argument keeps the current list. A non-null list is kept by reference, so lines this
     * view adds later also show up in the caller's list.
     */
    @Override
    public void setDrawLineInfo(List<DrawLineInfo> drawLineInfos) {
        if(drawLineInfos!=null){
            this.drawLineInfos = drawLineInfos;
        }
    }

    @Override
    public void addNewLine(DrawLineInfo drawLineInfo) {
        // The line is not stored here. onDown adds dots to it and stores it once it has enough
        // dots for its style. Selecting it now makes its handles show while it is being built.
        newLineInfo = drawLineInfo;
        selDrawLineInfo = drawLineInfo;
        if(lineSelectedListener !=null){
            lineSelectedListener.onDrawLineSelected(drawLineInfo);
        }
    }

    @Override
    public void lineRefresh() {
        invalidate();
    }

    /**
     * Removes only the first active dot of the selected line and redraws; when no dot is active
     * nothing changes. The change reaches DrawLineTable at the next ACTION_UP, provided this line
     * is still selected and has a saved _id.
     */
    @Override
    public void onDeleteDot() {
        for (int i = 0; i < selDrawLineInfo.dots.size(); i++) {
            if (selDrawLineInfo.dots.get(i).isActive) {
                selDrawLineInfo.dots.remove(i);
                invalidate();
                break;
            }
        }
    }

    @Override
    public void onBrokenLineCancel() {
        // Drops the pending line and redraws. selDrawLineInfo is left unchanged.
        newLineInfo = null;
        invalidate();
    }

    @Override
    public boolean onBrokenLineConfirm() {
        // Broken lines (style 3) are never stored by onDown, so they are saved here. With fewer
        // than 3 dots a toast asks for more and the line stays pending. The result is true
        // whenever there were enough dots, even if insert returned -1 and the line stays pending.
        if(newLineInfo.dots.size()<3){
            JkxApplication.getInstance().showToast("请至少选择3个点");
            return false;
        }else {
            newLineInfo._id = (int) drawLineTable.insert(newLineInfo);
            if (newLineInfo._id != -1) {
                // Marks the last dot active so it is drawn as the grabbed handle.
                newLineInfo.dots.get(newLineInfo.dots.size() - 1).isActive = true;
                drawLineInfos.add(newLineInfo);
                newLineInfo = null;
            }
            invalidate();
            return true;
        }
    }

    @Override
    public void onIndicatorChange() {
        // Both choices default to 0. The rescale is skipped while klineMaxMinInfo is null; it then
        // happens in initData, or in onDraw if the scale is still zero.
        styleIndicator = SPUtil.getInt("common_style_indicator", 0);
        trendIndicator = SPUtil.getInt("common_trend_indicator", 0);

        if(klineMaxMinInfo!=null){
            initScaleplate();
        }

		invalidate();
    }

    @Override
    protected void initData() {
        initScaleplate();
        invalidate();
    }

    @Override
    public String getYValue(float y) {
        // Inverse of the price mapping for an untranslated view y. Example: maxValue 12 at 300 px
        // per unit turns y 300 into "11.00". Callers parse the string back, so touch prices are
        // rounded to two decimals, and it is written with a decimal point in every locale.
        float value = maxValue - y / priceCellHeight;
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Plain truncation with no clamping, so the result can be negative or past the last bar.
     * Example: with cellWidth 20, ox 65 gives 3.
     */
    public int getXIndex(float ox){
        return (int) (ox / klineCellInfo.cellWidth);
    }

    /**
     * Same as getXIndex but clamped to a valid bar, so touches left or right of the bars pick the
     * first or last bar. Example: with cellWidth 20, ox -30 gives -1, which becomes 0. It needs a
     * non-empty list, and onTouchEvent guarantees one.
     */
    public int getXIndexForData(float ox){
        int xIndex = (int) (ox / klineCellInfo.cellWidth);
        if(xIndex<0){
            xIndex = 0;
        }
        if(xIndex>kLineDataList.size()-1){
            xIndex = kLineDataList.size()-1;
        }
        return xIndex;
    }

    /*初始化划线参数*/
    private void initScaleplate(){
        // Sets the price range, the pixel scale, the edge values in the upward coordinate and the
        // grid labels. Everything is derived from the current view size, so a call made before
        // layout leaves priceCellHeight at zero.
        maxValue = klineMaxMinInfo.maxPrice;
        minValue = klineMaxMinInfo.minPrice;
        // With the BOLL overlay the view spans the BOLL range, so the bands map inside the view.
        if(trendIndicator == 2){
            maxValue = klineMaxMinInfo.maxBollPrice;
            minValue = klineMaxMinInfo.minBollPrice;
        }

        // viewSlope is used only by getStraightLinePointFs to choose which pair of edges a line is
        // extended to.
        viewSlope = (float) getHeight()/getWidth();
        // A flat range cannot be divided by. The price itself is used as the divisor instead, or
        // 10 when the price is zero. Example: height 500 and max = min = 5 give 100 px per unit
        // and topY 500, so price 5 sits at view y 0.
        if(maxValue==minValue){
            priceCellHeight = getHeight()/(maxValue==0?10:maxValue);
        }else{
            // Example: height 300 and a range of 10 to 13 give 100 px per unit, topY 1300 and
            // bottomY 1000.
            priceCellHeight = (float) getHeight()/(maxValue-minValue);
        }

        topY = maxValue*priceCellHeight;
        bottomY = minValue*priceCellHeight;

        // With priceMarkCount 2 the dashed lines sit at one third and two thirds of the height.
        priceMarkHeight = getHeight()/(priceMarkCount+1);

        // Each label is the price priceMarkY above the bottom, inserted at the front of the list.
        // Example: range 10 to 13, height 300: i=1 gives 11.00 and i=2 gives 12.00, giving [12.00,
        // 11.00]. drawBg then draws index 0 on the upper line at y 100 and index 1 at y 200,
        // matching getYValue.
        priceMarkStrs = new ArrayList<>();
        for (int i = 1; i <=priceMarkCount; i++) {
            float priceMarkY = priceMarkHeight*i;
            float priceValue = minValue + priceMarkY/priceCellHeight;
            priceMarkStrs.add(0, String.format("%.2f", priceValue));
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without bars there is no scale or grid to draw, so nothing is painted.
        if(kLineDataList==null || kLineDataList.size()==0){
            return;
        }

        // The scale is computed here when an earlier initScaleplate ran before the view had a
        // height.
        if(priceCellHeight==0){
            initScaleplate();
        }


        // The order sets the layering: grid under the bars, drawn lines above them, high and low
        // labels on top. drawMaxMinTag also needs the extremes that drawData has just found.
        drawBg(canvas);

        drawData(canvas);

        drawLineInfos(canvas);

        drawMaxMinTag(canvas);
    }

    /*绘制背景网格、价格标尺*/
    private void drawBg(Canvas canvas){
        // The grid is drawn in view coordinates without the topY shift. Both borders use bgPaint
        // solid; the bottom one is drawn 2 px above the bottom edge so it falls inside the view.
        Path path = new Path();
        // The dash set below for the grid is cleared first, so the two borders stay solid.
        bgPaint.setPathEffect(null);
        //上界限
        canvas.drawLine(0, 0, getWidth(), 0, bgPaint);
        //下界限
        canvas.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2, bgPaint);

        // The dash stays on bgPaint after this draw, which is why the next drawBg clears it again
        // before the borders.
        bgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        // Scale labels use the red bar color, with their baseline on the dashed line at the left
        // edge.
        textPaint.setColor(getResources().getColor(R.color.colorKLineRed));
        // drawMaxMinTag may have left right alignment; the scale labels start at x 0.
        textPaint.setTextAlign(Paint.Align.LEFT);

        //中间横线
        for (int i=1;i<=priceMarkCount;i++) {
            // priceMarkStrs must already hold priceMarkCount labels, which initScaleplate
            // guarantees.
            float priceMarkY = priceMarkHeight * (float) i;
            path.reset();
            path.moveTo(0, priceMarkY);
            path.lineTo(getWidth(), priceMarkY);
            canvas.drawPath(path, bgPaint);
            canvas.drawText(priceMarkStrs.get(i-1), 0, priceMarkY, textPaint);
        }
        //中间竖线
        for (int i = 0; i < klineTimeCellInfo.timeMarks.size(); i++) {
            // Vertical dashed lines run full height at the x positions listed in
            // klineTimeCellInfo.timeMarks.
            MarksInfo mark = klineTimeCellInfo.timeMarks.get(i);
            path.reset();
            path.moveTo(mark.markAt, 0);
            path.lineTo(mark.markAt, getHeight());
            canvas.drawPath(path, bgPaint);
        }
    }

    /*绘制Day信息*/
    private void drawData(Canvas canvas){
        // Under this shift a price p drawn at -p*priceCellHeight lands at view y (maxValue -
        // p)*priceCellHeight. Example: maxValue 13 and 100 px per unit put price 12 at y 100.
        canvas.save();
        canvas.translate(0,topY);

        if(kLineDataList.size()>0){

            // Seeded from the first bar so the search below only needs strict comparisons.
            maxItemPrice = kLineDataList.get(0).highPrice;                              /*区间最高价格*/
            minItemPrice = kLineDataList.get(0).lowPrice;                               /*区间最低价格*/
            maxItemIndex =0;
            minItemIndex=0;

            for (int i = 0; i < kLineDataList.size(); i++) {
                drawKLineCell(canvas, i, kLineDataList.get(i));
                // MA and BOLL segments join bar i-1 to bar i, so bar 0 draws none of them; SAR
                // draws one dot per bar, bar 0 included.
                switch (trendIndicator){
                    case 0:
                        if(i>0){
                            drawAvgLine(canvas, i, kLineDataList.get(i - 1), kLineDataList.get(i));
                        }
                        break;
                    case 1:
                        drawSarDot(canvas, i, kLineDataList.get(i));
                        break;
                    case 2:
                        if(i>0){
                            drawBollLine(canvas, i, kLineDataList.get(i - 1), kLineDataList.get(i));
                        }
                        break;
                }

                if(maxItemPrice<kLineDataList.get(i).highPrice){
                    maxItemPrice = kLineDataList.get(i).highPrice;
                    maxItemIndex =i;
                }
                if(minItemPrice>kLineDataList.get(i).lowPrice){
                    minItemPrice = kLineDataList.get(i).lowPrice;
                    minItemIndex =i;
                }

            }

        }

        canvas.restore();
    }

    /**
     * Draws one bar in the shifted canvas. klineCellInfo.cellLeft and cellRight inset the body
     * within the cell, and cellCenter places the wick.
     */
    private void drawKLineCell(Canvas canvas,int position,StockKLineData kLineData){

        float cellLeft = position*klineCellInfo.cellWidth;
        float cellCenter = cellLeft+klineCellInfo.cellCenter;

        // Falling bar (open above close): a filled green body and one wick from high to low.
        if(kLineData.openPrice>kLineData.closePrice){
            cellPaint.setStyle(Paint.Style.FILL);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineGreen));
            canvas.drawLine(cellCenter,-kLineData.highPrice*priceCellHeight,cellCenter,-kLineData.lowPrice*priceCellHeight,cellPaint);
            canvas.drawRect(klineCellInfo.cellLeft+cellLeft,-kLineData.openPrice*priceCellHeight,
                    klineCellInfo.cellRight+cellLeft,-kLineData.closePrice*priceCellHeight,cellPaint);
        }else if (kLineData.openPrice<kLineData.closePrice){
            cellPaint.setStyle(Paint.Style.STROKE);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineRed));
            canvas.drawLine(cellCenter,-kLineData.highPrice*priceCellHeight,cellCenter,-kLineData.closePrice*priceCellHeight,cellPaint);
            canvas.drawLine(cellCenter,-kLineData.openPrice*priceCellHeight,cellCenter,-kLineData.lowPrice*priceCellHeight,cellPaint);
            canvas.drawRect(klineCellInfo.cellLeft+cellLeft,-kLineData.closePrice*priceCellHeight,
                    klineCellInfo.cellRight+cellLeft,-kLineData.openPrice*priceCellHeight,cellPaint);
        }else{
            // Open equals close: a grey wick and a horizontal tick at the open price.
            cellPaint.setColor(getResources().getColor(R.color.colorKLineGrey));
            canvas.drawLine(cellCenter,-kLineData.highPrice*priceCellHeight,cellCenter,-kLineData.lowPrice*priceCellHeight,cellPaint);
            canvas.drawLine(klineCellInfo.cellLeft+cellLeft,-kLineData.openPrice*priceCellHeight,
                    klineCellInfo.cellRight+cellLeft,-kLineData.openPrice*priceCellHeight,cellPaint);
        }

    }

    /*绘制最高最低标记*/
    private void drawMaxMinTag(Canvas canvas){

        // Same shift as drawData, so the negated maxItemPrice*priceCellHeight is the high's
        // position.
        canvas.save();
        canvas.translate(0,topY);

        textPaint.setColor(getResources().getColor(R.color.colorWhite));
        linePaint.setColor(getResources().getColor(R.color.colorWhite));

        // Left edge of the cell holding the highest high.
        float maxX = maxItemIndex*klineCellInfo.cellWidth;
        float maxY =  maxItemPrice*priceCellHeight;
        // Within 300 px of the left edge the label goes right of the bar, with a leader from the
        // cell's right edge 80 px out and the text 100 px out, left-aligned. Otherwise it goes
        // left of the bar, right-aligned. The leader ends 10 px below the high and the baseline
        // sits 30 px below it. The text is the float as Java prints it, not rounded to two
        // decimals.
        if(maxX<300){
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawLine(maxX+klineCellInfo.cellWidth,-maxY,maxX+klineCellInfo.cellWidth+80,-(maxY-10),linePaint);
            canvas.drawText(""+maxItemPrice,maxX+klineCellInfo.cellWidth+100,-(maxY-30),textPaint);
        }else{
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawLine(maxX,-maxY,maxX-80,-(maxY-10),linePaint);
            canvas.drawText(""+maxItemPrice,maxX-100,-(maxY-30),textPaint);
        }


        // Mirror rule for the low: within 300 px of the right edge the label goes left, otherwise
        // right. The leader ends 10 px above the low and the baseline sits 20 px above it.
        float minX = minItemIndex*klineCellInfo.cellWidth;
        float minY =  minItemPrice*priceCellHeight;
        if(minX>getWidth()-300){
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawLine(minX,-minY,minX-80,-(minY+10),linePaint);
            canvas.drawText(""+minItemPrice,minX-100,-(minY+20),textPaint);
        }else{
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawLine(minX+klineCellInfo.cellWidth,-minY,minX+klineCellInfo.cellWidth+80,-(minY+10),linePaint);
            canvas.drawText(""+minItemPrice,minX+klineCellInfo.cellWidth+100,-(minY+20),textPaint);
        }

        canvas.restore();
    }

    /*绘制均线*/
    private void drawAvgLine(Canvas canvas,int dayPosition,StockKLineData lastKLineData,StockKLineData kLineData){

        // Each segment runs from cellLeft - cellCenter to cellLeft + cellCenter, with the previous
        // bar's value at its start and the current one at its end. A previous value of -1 skips
        // that average's segment, so each series starts at the first bar that has a value. MA5 is
        // white, MA10 yellow and MA20 purple.
        float cellLeft = dayPosition*klineCellInfo.cellWidth;
        float cellStart = cellLeft-klineCellInfo.cellCenter;
        float cellEnd = cellLeft+klineCellInfo.cellCenter;

        if(lastKLineData.ma5!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(cellStart,-lastKLineData.ma5*priceCellHeight,cellEnd,-kLineData.ma5*priceCellHeight,linePaint);
        }

        if(lastKLineData.ma10!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(cellStart,-lastKLineData.ma10*priceCellHeight,cellEnd,-kLineData.ma10*priceCellHeight,linePaint);
        }

        if(lastKLineData.ma20!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
            canvas.drawLine(cellStart,-lastKLineData.ma20*priceCellHeight,cellEnd,-kLineData.ma20*priceCellHeight,linePaint);
        }

    }

    /*绘制SAR*/
    private void drawSarDot(Canvas canvas,int dayPosition,StockKLineData kLineData){
        // The dot is red when SAR is below the close and green otherwise, with a radius of
        // klineCellInfo.cellRadius, at the bar's center.
        float cellLeft = dayPosition*klineCellInfo.cellWidth;
        float cellCenter = cellLeft+klineCellInfo.cellCenter;

        if(kLineData.sar<kLineData.closePrice){
            linePaint.setColor(getResources().getColor(R.color.colorKLineRed));
        }else{
            linePaint.setColor(getResources().getColor(R.color.colorKLineGreen));
        }

        canvas.drawCircle(cellCenter,-kLineData.sar*priceCellHeight,klineCellInfo.cellRadius,linePaint);

    }

    /*绘制BOLL*/
    private void drawBollLine(Canvas canvas,int dayPosition,StockKLineData lastKLineData,StockKLineData kLineData){

        // Same segment layout and -1 rule as drawAvgLine: the middle band is white, the upper
        // yellow and the lower purple.
        float cellLeft = dayPosition*klineCellInfo.cellWidth;
        float cellStart = cellLeft-klineCellInfo.cellCenter;
        float cellEnd = cellLeft+klineCellInfo.cellCenter;

        if(lastKLineData.bollMB!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(cellStart,-lastKLineData.bollMB*priceCellHeight,cellEnd,-kLineData.bollMB*priceCellHeight,linePaint);
        }

        if(lastKLineData.bollUP!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(cellStart,-lastKLineData.bollUP*priceCellHeight,cellEnd,-kLineData.bollUP*priceCellHeight,linePaint);
        }

        if(lastKLineData.bollDN!=-1){
            linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
            canvas.drawLine(cellStart,-lastKLineData.bollDN*priceCellHeight,cellEnd,-kLineData.bollDN*priceCellHeight,linePaint);
        }

    }

    /*绘制所有的划线信息*/
    private void drawLineInfos(Canvas canvas){

        // Lines are drawn on the shifted canvas, so each drawer negates the upward y from getDotY.
        canvas.save();

        canvas.translate(0,topY);

        // While the view is disabled, drawing drops any pending line and clears the selection and
        // its dots' active flags. The handles and the pending line therefore vanish on the next
        // draw.
        if(!isEnabled()){
            newLineInfo = null;
            if(selDrawLineInfo!=null){
                for (int i = 0; i < selDrawLineInfo.dots.size(); i++) {
                    selDrawLineInfo.dots.get(i).isActive = false;
                }
            }
            selDrawLineInfo = null;
        }

        // The pending line is drawn before the saved lines, so they paint over it.
        if(newLineInfo!=null && newLineInfo.dots.size()>0){
            drawLineInfo(canvas,newLineInfo);
        }

        // Later lines paint over earlier ones, which is why hit-testing walks the list backwards.
        for (int i = 0; i < drawLineInfos.size(); i++) {
            drawLineInfo(canvas,drawLineInfos.get(i));
        }
        canvas.restore();
    }

    private void drawLineInfo(Canvas canvas,DrawLineInfo info){
        // Color and stroke width come from Utils lookups on the stored indexes. Style 0 is a
        // horizontal line, 1 a two-point line, 2 a three-point channel, 3 a broken line and 4 a
        // retracement; any other style draws nothing.
        drawLinePaint.setColor(Utils.getDrawLineColor(info.lineColor));
        drawLinePaint.setStrokeWidth(Utils.getDrawLineStroke(info.lineStroke));
        switch (info.lineStyle){
            case 0:
                drawOneLineInfo(canvas,info);
                break;
            case 1:
                drawBiasLineInfo(canvas,info);
                break;
            case 2:
                drawTwoLineInfo(canvas,info);
                break;
            case 3:
                drawBrokenLineInfo(canvas,info);
                break;
            case 4:
                drawProportionLineInfo(canvas,info);
                break;
        }
    }

    /*绘制一字线*/
    private void drawOneLineInfo(Canvas canvas,DrawLineInfo info){
        // The line spans the whole width at the first dot's price; only its handle depends on the
        // dot's time.
        float dotY = -getDotY(info.dots.get(0));

        canvas.drawLine(0,dotY,getWidth(),dotY,drawLinePaint);

        // textAt 1 puts the price at the left edge and 2 at the right edge; any other value shows
        // no text. The baseline sits on the line.
        switch (info.textAt){
            case 1:
                drawLinePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(""+info.dots.get(0).price,0,dotY,drawLinePaint);
                break;
            case 2:
                drawLinePaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(""+info.dots.get(0).price,getWidth(),dotY,drawLinePaint);
                break;
        }

        // A handle is drawn only for the selected line, matched by _id. Locked lines get a square
        // instead of a ring.
        if(selDrawLineInfo!=null && info._id==selDrawLineInfo._id){
            float dotX = getDotX(info.dots.get(0));
            if(selDrawLineInfo.isLock){
                drawDisabledDot(canvas,dotX,dotY);
            }else{
                drawEnableDot(canvas,dotX,dotY);
            }
        }
    }

    /*绘制两点线*/
    private void drawBiasLineInfo(Canvas canvas,DrawLineInfo info){
        // pointFs keep y in the upward coordinate (price*priceCellHeight) that
        // getStraightLinePointFs works in, and each y is negated only when drawn.
        List<PointF> pointFs = new ArrayList<>();
        for (int i = 0; i < info.dots.size(); i++) {
            float dotX = getDotX(info.dots.get(i));
            float dotY = getDotY(info.dots.get(i));

            pointFs.add(new PointF(dotX,dotY));

            // Handles of the selected line: a square if the line is locked, a ring if the dot is
            // active, a plain dot otherwise. Handles appear from the first dot on, but the line
            // itself needs both dots.
            if(selDrawLineInfo!=null && info._id==selDrawLineInfo._id){
                if(info.isLock){
                    drawDisabledDot(canvas,dotX,-dotY);
                }else {
                    if (info.dots.get(i).isActive) {
                        drawEnableDot(canvas, dotX, -dotY);
                    } else {
                        drawNormalDot(canvas, dotX, -dotY);
                    }
                }
            }
        }
        // lineType 2 draws the segment between the dots, 1 a ray from the first dot through the
        // second to a view edge, and any other value a line across the view.
        if(info.dots.size()==2){
            if (info.lineType == 2) {
                canvas.drawLine(pointFs.get(0).x,-pointFs.get(0).y,pointFs.get(1).x,-pointFs.get(1).y,drawLinePaint);
            }else{

                List<PointF> outPointFs;
                float x1 = pointFs.get(0).x;
                float y1 = pointFs.get(0).y;
                float x2 = pointFs.get(1).x;
                float y2 = pointFs.get(1).y;
                if(info.lineType == 1){
                    outPointFs = getStraightLinePointFs(x1, y1, x2, y2, true);
                }else{
                    outPointFs = getStraightLinePointFs(x1, y1, x2, y2, false);
                }

                if(outPointFs.size()!=2){
                    return;
                }

                canvas.drawLine(outPointFs.get(0).x, -outPointFs.get(0).y, outPointFs.get(1).x, -outPointFs.get(1).y, drawLinePaint);
            }
        }
    }

    /*获取直线(射线、直线)的两点坐标*/
    private ArrayList<PointF> getStraightLinePointFs(float x1, float y1, float x2, float y2, boolean isRay){
        // Works in the upward coordinate, where topY is the upper edge and bottomY the lower edge.
        // The result always holds two points: start, then end.
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        ArrayList<PointF> outPointFs = new ArrayList<>();
        // Vertical case: a ray runs from the first point to topY when the second point is higher,
        // or to bottomY otherwise; a full line spans bottomY to topY.
        if(x1 == x2){//垂直坐标
            if(isRay){
                p1.x = x1;
                p1.y = y1;

                p2.x = x1;
                if(y1<y2){
                    p2.y = topY;
                }else{
                    p2.y = bottomY;
                }
            }else{
                p1.x = x1;
                p1.y= bottomY;

                p2.x = x1;
                p2.y = topY;
            }
        }else{
            // Steeper than the view diagonal: the ends are where the line meets the top and bottom
            // edges, x = x1 + (edgeY - y1)/k. Example: a 1000×500 view (viewSlope 0.5) with topY
            // 1500, and points (100,1000) and (200,1100) giving k 1: the top crossing is x = 100 +
            // 500 = 600.
            float k = (y2 - y1)/(x2 - x1);
            if(Math.abs(k)>viewSlope){
                if(isRay){
                    p1.x = x1;
                    p1.y = y1;
                    if(y1<y2){
                        p2.x = x1 + (topY - y1)/k;
                        p2.y = topY;
                    }else{
                        p2.x = x1 + (bottomY - y1)/k;
                        p2.y = bottomY;
                    }
                }else{
                    p1.x = x1 + (topY - y1)/k;
                    p1.y = topY;

                    p2.x = x1 + (bottomY - y1)/k;
                    p2.y = bottomY;
                }
            }else{
                // Shallower case: the ends are at x 0 and x = width, with y = y1 + (edgeX - x1)*k,
                // and a ray heads toward the side the second point lies on. Example: k 0.2 from
                // (100,1000) reaches y = 1000 + 900*0.2 = 1180 at width 1000.
                if(isRay){
                    p1.x = x1;
                    p1.y = y1;
                    if(x1<x2){
                        p2.x = getWidth();
                        p2.y = y1 + (getWidth() - x1)*k;
                    }else{
                        p2.x = 0;
                        p2.y = y1 + (0 - x1)*k;
                    }
                }else{
                    p1.x = 0;
                    p1.y = y1 + (0 - x1)*k;

                    p2.x = getWidth();
                    p2.y = y1 + (getWidth() - x1)*k;
                }
            }
        }
        outPointFs.add(p1);
        outPointFs.add(p2);
        return outPointFs;
    }

    /*绘制3点线*/
    private void drawTwoLineInfo(Canvas canvas,DrawLineInfo info){

        // The channel is the line through dots 0 and 1, a parallel copy through dot 2, and a
        // translucent fill between them. Handles are drawn as the dots arrive.
        List<PointF> pointFs = new ArrayList<>();
        for (int i = 0; i < info.dots.size(); i++) {
            float dotX = getDotX(info.dots.get(i));
            float dotY = getDotY(info.dots.get(i));
            pointFs.add(new PointF(dotX,dotY));
            if(selDrawLineInfo!=null && info._id==selDrawLineInfo._id){
                if(info.isLock){
                    drawDisabledDot(canvas,dotX,-dotY);
                }else {
                    if (info.dots.get(i).isActive) {
                        drawEnableDot(canvas, dotX, -dotY);
                    } else {
                        drawNormalDot(canvas, dotX, -dotY);
                    }
                }
            }
        }

        // Nothing but handles until two dots exist.
        if(info.dots.size()<2){
            return;
        }
        List<PointF> outPointFs = null;
        // For a segment, pointFs itself supplies the ends, because its first two entries are dots
        // 0 and 1.
        if (info.lineType == 2) {
            outPointFs = pointFs;
        }else{
            float x1 = pointFs.get(0).x;
            float y1 = pointFs.get(0).y;
            float x2 = pointFs.get(1).x;
            float y2 = pointFs.get(1).y;
            if(info.lineType==1){
                outPointFs = getStraightLinePointFs(x1, y1, x2, y2, true);
            }else{
                outPointFs = getStraightLinePointFs(x1, y1, x2, y2, false);
            }
            if(outPointFs.size()!=2){
                return;
            }
        }
        canvas.drawLine(outPointFs.get(0).x,-outPointFs.get(0).y,outPointFs.get(1).x,-outPointFs.get(1).y,drawLinePaint);

        // The parallel copy and the fill need the third dot.
        if (info.dots.size() != 3) {
            return;
        }

        // 第三点决定平行线的偏移量
        float ox = (pointFs.get(0).x+pointFs.get(1).x)/2 - pointFs.get(2).x;
        float oy = (pointFs.get(0).y+pointFs.get(1).y)/2 - pointFs.get(2).y;
        // Shifting dots 0 and 1 by the offset from their midpoint to dot 2 makes dot 2 the
        // midpoint of the copy. Example: dots (0,0) and (100,100) with dot 2 at (50,150) give
        // midpoint (50,50) and offset (0,-100), so the copy runs from (0,100) to (100,200).
        pointFs.add(new PointF(pointFs.get(0).x-ox,pointFs.get(0).y-oy));
        pointFs.add(new PointF(pointFs.get(1).x-ox,pointFs.get(1).y-oy));

        List<PointF> outPointFs2 = null;
        // The copy gets the same segment, ray or full-line treatment as the first line, so both
        // lines end at matching places.
        if (info.lineType == 2) {
            outPointFs2 = new ArrayList<>();
            outPointFs2.add(pointFs.get(3));
            outPointFs2.add(pointFs.get(4));
        }else{
            outPointFs2 = getStraightLinePointFs(pointFs.get(3).x, pointFs.get(3).y, pointFs.get(4).x, pointFs.get(4).y, info.lineType==1);
            if(outPointFs2.size()!=2){
                return;
            }
        }
        canvas.drawLine(outPointFs2.get(0).x,-outPointFs2.get(0).y,outPointFs2.get(1).x,-outPointFs2.get(1).y,drawLinePaint);

        // Fills the quadrilateral between the two lines at alpha 60, with the corners taken in
        // order around the shape; the paint is in FILL style here. Alpha goes back to 255 so later
        // lines and handles draw opaque.
        drawLinePaint.setAlpha(60);
        Path path = new Path();
        path.moveTo(outPointFs.get(0).x,-outPointFs.get(0).y);
        path.lineTo(outPointFs.get(1).x, -outPointFs.get(1).y);
        path.lineTo(outPointFs2.get(1).x, -outPointFs2.get(1).y);
        path.lineTo(outPointFs2.get(0).x, -outPointFs2.get(0).y);
        path.close();
        canvas.drawPath(path, drawLinePaint);
        drawLinePaint.setAlpha(255);

    }

    /*绘制折线*/
    private void drawBrokenLineInfo(Canvas canvas,DrawLineInfo info){
        // Segments join consecutive dots in stored order; a single dot draws no segment.
        if(info.dots.size()>1){
            for (int i = 0; i < info.dots.size()-1; i++) {
                canvas.drawLine(getDotX(info.dots.get(i)),-getDotY(info.dots.get(i)),
                        getDotX(info.dots.get(i+1)),-getDotY(info.dots.get(i+1)),drawLinePaint);
            }
        }

        // Handle y is computed inline and equals -getDotY.
        if(selDrawLineInfo!=null && info._id==selDrawLineInfo._id){
            for (int i = 0; i < info.dots.size(); i++) {
                float y = -info.dots.get(i).price*priceCellHeight;
                float x = getDotX(info.dots.get(i));
                if(info.isLock){
                    drawDisabledDot(canvas,x,y);
                }else {
                    if (info.dots.get(i).isActive) {
                        drawEnableDot(canvas, x, y);
                    } else {
                        drawNormalDot(canvas, x, y);
                    }
                }
            }
        }
    }

    /*绘制回撤线*/
    private void drawProportionLineInfo(Canvas canvas,DrawLineInfo info){


        // Only with both dots: ratio lines lie between the first dot's price (ratio 0) and the
        // second dot's price (ratio 1).
        if(info.dots.size()==2){

            List<Float> allLineY = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            float startY = -getDotY(info.dots.get(0));
            float endY = -getDotY(info.dots.get(1));
            float dstY = endY-startY;
            // labels is filled only when text is shown. The switch below reads it only for textAt
            // 1 or 2, which implies the same, so indexes of allLineY and labels line up.
            boolean textIn = info.textAt!=0;

            for (int i = 0; i < info.proportions.size(); i++) {
                if(info.proportions.get(i).isSelected){
                    // Example: prices 10 and 20 at 10 px per unit give startY -100 and endY -200,
                    // so ratio 0.5 gives -150, which is price 15.
                    float y = info.proportions.get(i).proportion*dstY+startY;
                    allLineY.add(y);
                    if(textIn){
                        // Adding topY undoes the canvas shift so that getYValue receives a view y.
                        // The label is the ratio, two spaces, then the price, for example "0.5
                        // 15.00".
                        labels.add(info.proportions.get(i).proportion+"  "+getYValue(y+topY));
                    }
                }
            }

            // The horizontal extent is the full width by default. When the first dot is earlier,
            // type 1 runs from it to the right edge and type 2 between the dots. When the first
            // dot is later, type 1 runs from the left edge to it and type 2 again between the
            // dots.
            float lineStart = 0;
            float lineEnd = getWidth();
            if(info.dots.get(0).time<info.dots.get(1).time){
                switch (info.lineType){
                    case 1:
                        lineStart = getDotX(info.dots.get(0));
                        lineEnd = getWidth();
                        break;
                    case 2:
                        lineStart = getDotX(info.dots.get(0));
                        lineEnd = getDotX(info.dots.get(1));
                        break;
                }
            }else{
                switch (info.lineType){
                    case 1:
                        lineEnd = getDotX(info.dots.get(0));
                        lineStart = 0;
                        break;
                    case 2:
                        lineStart = getDotX(info.dots.get(1));
                        lineEnd = getDotX(info.dots.get(0));
                        break;
                }
            }

            Path path = new Path();

            // The two boundary lines at the dot prices are dashed and need STROKE. FILL is
            // restored afterwards because the shared paint then draws text and handles.
            drawLinePaint.setStyle(Paint.Style.STROKE);
            drawLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

            path.reset();
            path.moveTo(lineStart, startY);
            path.lineTo(lineEnd, startY);
            canvas.drawPath(path, drawLinePaint);

            path.reset();
            path.moveTo(lineStart, endY);
            path.lineTo(lineEnd, endY);
            canvas.drawPath(path, drawLinePaint);

            drawLinePaint.setPathEffect(null);
            drawLinePaint.setStyle(Paint.Style.FILL);

            for (int i = 0; i < allLineY.size(); i++) {
                canvas.drawLine(lineStart, allLineY.get(i), lineEnd, allLineY.get(i), drawLinePaint);

                // Same textAt rule as the horizontal line, placed at the ends of the extent.
                switch (info.textAt) {
                    case 1:
                        drawLinePaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(labels.get(i),lineStart,allLineY.get(i),drawLinePaint);
                        break;
                    case 2:
                        drawLinePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(labels.get(i),lineEnd,allLineY.get(i),drawLinePaint);
                        break;
                }

            }

        }

        // When selected, a dashed path joins the dots to show the measured move, with a handle at
        // each dot.
        if(selDrawLineInfo!=null && info._id==selDrawLineInfo._id){
            Path path = new Path();
            path.reset();
            for (int i = 0; i < info.dots.size(); i++) {
                float y = -info.dots.get(i).price * priceCellHeight;
                float x = getDotX(info.dots.get(i));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if(info.isLock){
                    drawDisabledDot(canvas,x,y);
                }else {
                    if (info.dots.get(i).isActive) {
                        drawEnableDot(canvas, x, y);
                    } else {
                        drawNormalDot(canvas, x, y);
                    }
                }
            }
            drawLinePaint.setStyle(Paint.Style.STROKE);
            drawLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
            canvas.drawPath(path, drawLinePaint);
            drawLinePaint.setPathEffect(null);
            drawLinePaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Upward y of a dot. Negate it on the shifted canvas, or compare it with topY minus a view y,
     * as getSelectedDrawLine does.
     */
    private float getDotY(DrawLineInfo.LineDot dot){
        return dot.price*priceCellHeight;
    }

    private float getDotX(DrawLineInfo.LineDot dot){
        // The time offset from klineTimeCellInfo.minTime, divided by timeWidth, goes to getXIndex,
        // which divides by cellWidth and truncates. The result is that cell's center, so dots snap
        // to bar centers.
        int index = getXIndex((dot.time-klineTimeCellInfo.minTime)/klineTimeCellInfo.timeWidth);
        return index*klineCellInfo.cellWidth+klineCellInfo.cellCenter;
    }

    /**
     * Handle for a locked line: a square of side 2*lineDotRadius, drawn only while the view is
     * enabled.
     */
    private void drawDisabledDot(Canvas canvas,float cx,float cy){
        if(isEnabled()) {
            canvas.drawRect(cx - lineDotRadius, cy - lineDotRadius, cx + lineDotRadius, cy + lineDotRadius, drawLinePaint);
        }
    }

    /**
     * Active handle: the solid dot plus a half-transparent disc of radius lineDotRadius2 that
     * shows the touch area. Alpha goes back to 255 afterwards.
     */
    private void drawEnableDot(Canvas canvas,float cx,float cy){
        if(isEnabled()) {
            canvas.drawCircle(cx, cy, lineDotRadius, drawLinePaint);
            drawLinePaint.setAlpha(122);
            canvas.drawCircle(cx, cy, lineDotRadius2, drawLinePaint);
            drawLinePaint.setAlpha(255);
        }
    }

    private void drawNormalDot(Canvas canvas,float cx,float cy){
        if(isEnabled()) {
            canvas.drawCircle(cx, cy, lineDotRadius, drawLinePaint);
        }
    }

    /**
     * Created in a field initializer, which runs after the superclass constructor, so getContext()
     * is already set.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Adding mode: each touch adds a dot at the nearest bar's dateTime and at the touched
            // price, rounded to two decimals by getYValue.
            if(newLineInfo!=null){
                DrawLineInfo.LineDot dot = new DrawLineInfo.LineDot(kLineDataList.get(getXIndexForData(e.getX())).dateTime, Float.valueOf(getYValue(e.getY())));
                newLineInfo.dots.add(dot);

                // The style decides when the line is complete and stored: style 0 after 1 dot,
                // styles 1 and 4 after 2, style 2 after 3. The newest dot is made active so it can
                // be dragged at once. Style 3 and unknown styles are stored only by
                // onBrokenLineConfirm.
                switch (newLineInfo.lineStyle){
                    case 0:
                        newLineInfo.dots.get(0).isActive = true;
                        newLineInfo._id = (int) drawLineTable.insert(newLineInfo);
                        break;
                    case 1:
                    case 4:
                        if(newLineInfo.dots.size()==2){
                            newLineInfo.dots.get(1).isActive = true;
                            newLineInfo._id = (int) drawLineTable.insert(newLineInfo);
                        }
                        break;
                    case 2:
                        if(newLineInfo.dots.size()==3){
                            newLineInfo.dots.get(2).isActive = true;
                            newLineInfo._id = (int) drawLineTable.insert(newLineInfo);
                        }
                        break;
                    default:
                        break;
                }

                // The listener hears about every added dot, not only about completion.
                selDrawLineInfo = newLineInfo;
                if(lineSelectedListener !=null){
                    lineSelectedListener.onDrawLineSelected(selDrawLineInfo);
                }

                // Same -1 test as onBrokenLineConfirm. Until the line passes it, it stays pending
                // and is drawn from newLineInfo.
                if(newLineInfo._id!=-1){
                    drawLineInfos.add(newLineInfo);
                    newLineInfo = null;
                }
                invalidate();
            }else {
                // Selection mode: hit-test, then keep a copy as the base for whole-line drags.
                selDrawLineInfo = getSelectedDrawLine(e);
                if(selDrawLineInfo==null){
                    oldSelDrawLineInfo = null;
                }else{
                    oldSelDrawLineInfo = selDrawLineInfo.copy();
                    if(magnifyingListener!=null){
                        // The magnifier is requested only when a handle was hit, not when the body
                        // was.
                        for (int i = 0; i < selDrawLineInfo.dots.size(); i++) {
                            if(selDrawLineInfo.dots.get(i).isActive){
                                magnifyingListener.onNeedMagnifying(kLineDataList,klineMaxMinInfo,getWidth(),getHeight());
                                break;
                            }
                        }
                    }
                }

                invalidate();
            }
            // Returning true from onDown lets the detector go on to report scrolls.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Drags with no selection, or on a locked line, are consumed but change nothing.
            if(selDrawLineInfo==null || selDrawLineInfo.isLock){
                return true;
            }

            boolean isActiveDot = false;
            // Handle drag: only the first active dot moves, to the finger's bar and rounded price.
            // The redraw and the magnifier update happen only when either value changed, so moves
            // within the same bar and cent do nothing.
            for (int i = 0; i < selDrawLineInfo.dots.size(); i++) {
                if(selDrawLineInfo.dots.get(i).isActive){
                    isActiveDot = true;
                    float price = Float.valueOf(getYValue(e2.getY()));
                    long time = kLineDataList.get(getXIndexForData(e2.getX())).dateTime;
                    if(selDrawLineInfo.dots.get(i).time!=time || selDrawLineInfo.dots.get(i).price!=price) {
                        selDrawLineInfo.dots.get(i).price = price;
                        selDrawLineInfo.dots.get(i).time = time;
                        postInvalidate();
                        if (magnifyingListener != null) {
                            magnifyingListener.onRefreshView(drawLineInfos, selDrawLineInfo, e2.getX(), e2.getY());
                        }
                    }
                    break;
                }
            }

            // Body drag: every dot moves by the price and time between the down point and the
            // finger, applied to the snapshot. Example: down at 12.00 and the finger now at 12.50
            // give distanceY2 -0.5, so a dot that was at 11.00 goes to 11.50. Lines without a
            // saved _id and style 0 lines do not move this way.
            if(!isActiveDot){
                if(selDrawLineInfo.lineStyle!=0 && selDrawLineInfo._id!=-1) {//当线未添加到数据库时不允许移动线
                    float distanceY2 = downPrice - Float.valueOf(getYValue(e2.getY()));
                    long distanceTime = downTime-kLineDataList.get(getXIndexForData(e2.getX())).dateTime;
                    for (int i = 0; i < selDrawLineInfo.dots.size(); i++) {
                            selDrawLineInfo.dots.get(i).price = oldSelDrawLineInfo.dots.get(i).price - distanceY2;
                            selDrawLineInfo.dots.get(i).time = oldSelDrawLineInfo.dots.get(i).time - distanceTime;
                    }
                    invalidate();
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return false;
        }
    });

    /**
     * Returns true when either the gesture detector or the base view consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Before any bars there is no day or price to put a dot on or to pick a line by.
        if(kLineDataList==null || kLineDataList.size()==0){
            return super.onTouchEvent(event);
        }
        boolean isScroll = true;

        // On lift, the selected saved line is written back so drags and dot deletions persist.
        // This runs before the detector sees the event.
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(selDrawLineInfo!=null && selDrawLineInfo._id!=-1){
                drawLineTable.update(selDrawLineInfo);
            }

            // Any magnifier shown during a handle drag closes when the finger lifts.
            if(this.magnifyingListener!=null && this.magnifyingListener.isShowing()){
                this.magnifyingListener.onHide();
            }

        }

        if (gestureDetector.onTouchEvent(event)) {
            isScroll = true;
        }else if(super.onTouchEvent(event)){
            isScroll = true;
        }else{
            isScroll = false;
        }

        return isScroll;
    }

    /*获取被选中的划线，如果未选中则返回null*/
    private DrawLineInfo getSelectedDrawLine(MotionEvent e){

        // Records the down time and price that onScroll's body drag measures from; the parameters
        // passed below carry the same values.
        long dateTime = kLineDataList.get(getXIndexForData(e.getX())).dateTime;
        downTime = dateTime;

        float price = Float.valueOf(getYValue(e.getY()));
        downPrice = price;

        // Converts the view y to the upward coordinate: topY - y equals price*priceCellHeight,
        // matching getDotY.
        float newY = topY - e.getY();

        // Clears every saved line's active flags, so at most the handle hit below becomes active.
        for (int i = 0; i < drawLineInfos.size(); i++) {
            for (int j = 0; j < drawLineInfos.get(i).dots.size(); j++) {
                drawLineInfos.get(i).dots.get(j).isActive = false;
            }
        }

        DrawLineInfo info = null;

        // The current selection is tried first so it wins over lines it overlaps. Its early return
        // skips the listener.
        if(selDrawLineInfo!=null) {
            info = getSelectedDrawLine(e, dateTime, price, e.getX(), newY, selDrawLineInfo);
            if(info!=null){
                return info;
            }
        }
        // The rest are tried from last to first, so the line painted on top wins. The listener
        // receives the result, null included, which deselects.
        for (int i = drawLineInfos.size()-1; i >=0 ; i--) {
            info = getSelectedDrawLine(e, dateTime, price, e.getX(), newY, drawLineInfos.get(i));
            if(info!=null){
                break;
            }
        }

        if(lineSelectedListener !=null){
            lineSelectedListener.onDrawLineSelected(info);
        }

        return info;
    }

    /*依据风格获取选择的划线*/
    private DrawLineInfo getSelectedDrawLine(MotionEvent e,long downTime,float downPrice,float downX,float downY,DrawLineInfo drawLineinfo){
        DrawLineInfo returnLineInfo = null;

        // Each style first checks for a handle hit, within lineDotRadius2 of a dot in both x and
        // y, and a hit activates that dot. Otherwise the style's body test decides.
        switch (drawLineinfo.lineStyle){
            case 0:
                // Style 0: only the vertical distance counts, since the line spans the width. A
                // hit moves the handle's time to the touch so it appears under the finger, and
                // activates it so onScroll drags it.
                if (Math.abs(downY - getDotY(drawLineinfo.dots.get(0))) < lineDotRadius2) {
                    drawLineinfo.dots.get(0).time = downTime;
                    drawLineinfo.dots.get(0).isActive = true;
                    returnLineInfo = drawLineinfo;
                }
                break;
            case 1:
                // Only complete two-dot lines can be hit.
                if(drawLineinfo.dots.size()==2) {
                    for (int i = 0; i < drawLineinfo.dots.size(); i++) {
                        if (Math.abs(e.getX() - getDotX(drawLineinfo.dots.get(i))) < lineDotRadius2 && Math.abs(downY - getDotY(drawLineinfo.dots.get(i))) < lineDotRadius2) {
                            drawLineinfo.dots.get(i).isActive = true;
                            returnLineInfo = drawLineinfo;
                            break;
                        }
                    }
                    if (returnLineInfo != null) {
                        break;
                    }
                    // Time filters so that taps beyond the drawn part do not count. A ray (type 1)
                    // rejects taps on the side behind dot 0, and a segment (type 2) rejects times
                    // outside the two dots; other types are unbounded.
                    if (drawLineinfo.lineType == 1) {
                        if (drawLineinfo.dots.get(1).time > drawLineinfo.dots.get(0).time) {
                            if (downTime < drawLineinfo.dots.get(0).time) {
                                break;
                            }
                        } else if (downTime > drawLineinfo.dots.get(0).time) {
                            break;
                        }
                    } else if (drawLineinfo.lineType == 2) {
                        if (drawLineinfo.dots.get(1).time > drawLineinfo.dots.get(0).time) {
                            if (downTime < drawLineinfo.dots.get(0).time || downTime > drawLineinfo.dots.get(1).time) {
                                break;
                            }
                        } else if (downTime > drawLineinfo.dots.get(0).time || downTime < drawLineinfo.dots.get(1).time) {
                            break;
                        }
                    }

                    // Body test: downY is compared with the line's y at the finger's x, y0 - (x0 -
                    // x)*k, within lineDotRadius2. Example: dots (100,1000) and (200,1100) give k
                    // 1; a finger at x 150 with downY 1040 is 10 px from the line's 1050, so it is
                    // a hit.
                    float k = (getDotY(drawLineinfo.dots.get(0)) - getDotY(drawLineinfo.dots.get(1))) / (getDotX(drawLineinfo.dots.get(0)) - getDotX(drawLineinfo.dots.get(1)));
                    if (Math.abs(downY - (getDotY(drawLineinfo.dots.get(0)) - (getDotX(drawLineinfo.dots.get(0)) - e.getX()) * k)) < lineDotRadius2) {
                        returnLineInfo = drawLineinfo;
                        break;
                    }
                }
                break;
            case 2:
                // Style 2 can be hit only once all three dots exist.
                if(drawLineinfo.dots.size()==3) {
                    List<PointF> pointFs = new ArrayList<>();
                    for (int i = 0; i < drawLineinfo.dots.size(); i++) {
                        float dotX = getDotX(drawLineinfo.dots.get(i));
                        float dotY = getDotY(drawLineinfo.dots.get(i));
                        pointFs.add(new PointF(dotX,dotY));
                        if (Math.abs(e.getX() - dotX) < lineDotRadius2 && Math.abs(downY - dotY) < lineDotRadius2) {
                            drawLineinfo.dots.get(i).isActive = true;
                            returnLineInfo = drawLineinfo;
                            break;
                        }
                    }

                    if(returnLineInfo!=null){
                        break;
                    }

                    // Same parallel construction as drawTwoLineInfo: indexes 3 and 4 are the first
                    // two points shifted onto the third.
                    float ox = (pointFs.get(0).x+pointFs.get(1).x)/2 - pointFs.get(2).x;
                    float oy = (pointFs.get(0).y+pointFs.get(1).y)/2 - pointFs.get(2).y;
                    pointFs.add(new PointF(pointFs.get(0).x-ox,pointFs.get(0).y-oy));
                    pointFs.add(new PointF(pointFs.get(1).x-ox,pointFs.get(1).y-oy));

                    if(pointFs.size()!=5){
                        break;
                    }
                    // Bounding box of all five points, covering both lines of the channel.
                    float minX = pointFs.get(0).x;
                    float maxX = pointFs.get(0).x;
                    float minY = pointFs.get(0).y;
                    float maxY = pointFs.get(0).y;
                    for (int i = 1; i < pointFs.size(); i++) {
                        minX = Math.min(minX, pointFs.get(i).x);
                        maxX = Math.max(maxX, pointFs.get(i).x);

                        minY = Math.min(minY, pointFs.get(i).y);
                        maxY = Math.max(maxY, pointFs.get(i).y);
                    }

                    // A ray rejects taps past the box on the side opposite its x direction and
                    // opposite its y direction. A segment must fall inside the box. A full line
                    // skips the box test.
                    if(drawLineinfo.lineType==1){
                        if(pointFs.get(0).x<pointFs.get(1).x) {
                            if (downX < minX) {//左
                                break;
                            }
                        }else{
                            if(downX>maxX){
                                break;
                            }
                        }
                        if(pointFs.get(0).y<pointFs.get(1).y){
                            if(downY<minY){
                                break;
                            }
                        }else{
                            if(downY>maxY){
                                break;
                            }
                        }
                    }else if(drawLineinfo.lineType==2){
                        if(downX< minX || downX>maxX || downY<minY || downY>maxY){
                            break;
                        }
                    }

                    // Vertical lines: any x within the box's x range counts.
                    if(pointFs.get(0).x==pointFs.get(1).x){
                        if(downX>=minX && downX<=maxX){
                            returnLineInfo = drawLineinfo;
                            break;
                        }
                    }else{
                        // At the finger's height, x1 is where the line through dots 0 and 1
                        // crosses and x2 is where the copy crosses; a tap between them is inside
                        // the channel. Example: lines y = x and y = x + 100 with downY 150 give x1
                        // 150 and x2 50, so downX 100 hits.
                        float k = (pointFs.get(1).y-pointFs.get(0).y)/(pointFs.get(1).x-pointFs.get(0).x);
                        float x1 = pointFs.get(0).x + (downY-pointFs.get(0).y)/k;
                        float x2 = pointFs.get(3).x + (downY-pointFs.get(3).y)/k;
                        if(x1<x2){
                            if(downX>=x1 && downX<=x2){
                                returnLineInfo = drawLineinfo;
                                break;
                            }
                        }else{
                            if(downX<=x1 && downX>=x2){
                                returnLineInfo = drawLineinfo;
                                break;
                            }
                        }
                    }
                }
                break;
            case 3:
                // Style 3: a handle hit on any dot selects the line.
                for (int i = 0; i < drawLineinfo.dots.size(); i++) {
                    if (Math.abs(e.getX() - getDotX(drawLineinfo.dots.get(i))) < lineDotRadius2 && Math.abs(downY - getDotY(drawLineinfo.dots.get(i))) < lineDotRadius2) {
                        drawLineinfo.dots.get(i).isActive = true;
                        returnLineInfo = drawLineinfo;
                        break;
                    }
                }
                if(returnLineInfo!=null){
                    break;
                }
                // Each segment needs the tap strictly inside its price and time ranges, in either
                // order, so a tap on the same bar as an end dot does not pass. The tap must then
                // be within lineDotRadius2 of the segment's y at the finger's x.
                for (int i = 1; i < drawLineinfo.dots.size(); i++) {
                    float maxPrice = drawLineinfo.dots.get(i - 1).price;
                    float minPrice = drawLineinfo.dots.get(i).price;
                    float maxTime = drawLineinfo.dots.get(i - 1).time;
                    float minTime = drawLineinfo.dots.get(i).time;
                    if(drawLineinfo.dots.get(i-1).price<drawLineinfo.dots.get(i).price){
                        maxPrice = drawLineinfo.dots.get(i).price ;
                        minPrice = drawLineinfo.dots.get(i - 1).price;
                    }
                    if(drawLineinfo.dots.get(i-1).time<drawLineinfo.dots.get(i).time){
                        maxTime = drawLineinfo.dots.get(i).time;
                        minTime = drawLineinfo.dots.get(i - 1).time;
                    }
                    if (downPrice > minPrice && downPrice < maxPrice && downTime > minTime && downTime < maxTime) {
                        float k = (getDotY(drawLineinfo.dots.get(i - 1)) - getDotY(drawLineinfo.dots.get(i))) / (getDotX(drawLineinfo.dots.get(i - 1)) - getDotX(drawLineinfo.dots.get(i)));
                        if (Math.abs(downY - (getDotY(drawLineinfo.dots.get(i-1))-(getDotX(drawLineinfo.dots.get(i-1)) - e.getX()) * k)) < lineDotRadius2) {
                            returnLineInfo = drawLineinfo;
                            break;
                        }
                    }
                }
                break;
            case 4:
                // Style 4: handle hit first.
                for (int i = 0; i < drawLineinfo.dots.size(); i++) {
                    if (Math.abs(e.getX() - getDotX(drawLineinfo.dots.get(i))) < lineDotRadius2 && Math.abs(downY - getDotY(drawLineinfo.dots.get(i))) < lineDotRadius2) {
                        drawLineinfo.dots.get(i).isActive = true;
                        returnLineInfo = drawLineinfo;
                        break;
                    }
                }
                if(returnLineInfo!=null){
                    break;
                }
                // Same time filter as style 1, so the tap must fall inside the drawn horizontal
                // extent.
                if(drawLineinfo.lineType==1){
                    if(drawLineinfo.dots.get(1).time>drawLineinfo.dots.get(0).time){
                        if(downTime<drawLineinfo.dots.get(0).time){
                            break;
                        }
                    }else if(downTime>drawLineinfo.dots.get(0).time){
                        break;
                    }
                }else if(drawLineinfo.lineType==2){
                    if(drawLineinfo.dots.get(1).time>drawLineinfo.dots.get(0).time){
                        if(downTime<drawLineinfo.dots.get(0).time ||downTime>drawLineinfo.dots.get(1).time){
                            break;
                        }
                    }else if(downTime>drawLineinfo.dots.get(0).time ||downTime<drawLineinfo.dots.get(1).time){
                        break;
                    }
                }
                // Body test: any price strictly between the two dot prices counts, so the whole
                // band between them selects the line.
                if(drawLineinfo.dots.get(0).price<drawLineinfo.dots.get(1).price){
                    if (downPrice > drawLineinfo.dots.get(0).price && downPrice < drawLineinfo.dots.get(1).price) {
                        returnLineInfo = drawLineinfo;
                    }
                }else{
                    if (downPrice < drawLineinfo.dots.get(0).price && downPrice > drawLineinfo.dots.get(1).price) {
                        returnLineInfo = drawLineinfo;
                    }
                }
                break;
        }
        return returnLineInfo;
    }

}
