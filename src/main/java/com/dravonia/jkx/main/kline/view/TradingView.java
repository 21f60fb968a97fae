/*
 * Draws the volume sub-chart under the K-line: volume bars with a volMa10 line when the stored
 * indicator is 0, or a VR line when it is 1. initScaleplate turns the max/min in klineMaxMinInfo
 * into a pixels-per-unit scale and a single mid-height label. onDraw builds that scale lazily,
 * then draws the grid, then the data. All drawing reads kLineDataList, the cell and time layout
 * and the paints held by BaseIndicatorView.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.MarksInfo;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class TradingView extends BaseIndicatorView {

    /**
     * Which series to draw: 0 draws volume, 1 draws VR, and any other value draws only the grid
     * because the switch in onDraw has no default.
     */
    private int tradingIndicator = 0;

    /**
     * Pixels per unit of value. It stays 0 until a scale is computed, and onDraw uses that to
     * trigger initScaleplate.
     */
    private float volumeCellHeight = 0;
    /**
     * Vertical spacing between grid marks: height / (volumeMarkCount + 1), so half the view height
     * here.
     */
    private float volumeMarkHeight = 0;
    private float maxValue;
    private float minValue;

    /**
     * Axis labels stored top to bottom, one per interior grid line.
     */
    private List<String> volumeMarkStrs;

    /**
     * Number of interior horizontal grid lines. It is a float, so the label loop in initScaleplate
     * counts with a float.
     */
    private static final float volumeMarkCount = 1;

    public TradingView(Context context) {
        super(context);
        onIndicatorChange();
    }

    public TradingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onIndicatorChange();
    }

    public TradingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onIndicatorChange();
    }

    @Override
    public void onIndicatorChange() {
        tradingIndicator = SPUtil.getInt("common_trading_indicator", 0);
        // The constructors call this before any data exists, so the scale is rebuilt only once
        // klineMaxMinInfo is set.
        if (klineMaxMinInfo != null) initScaleplate();
        invalidate();
    }

    @Override
    protected void initData() {
        initScaleplate();
        invalidate();
    }

    @Override
    public String getYValue(float touchY) {
        // Uses the same range as initScaleplate: height 200, maxVolume 1000 and min 0 give a scale
        // of 0.2, so touchY 50 maps to 1000 - 250 = 750, truncated to int.
        maxValue = klineMaxMinInfo.maxVolume;
        minValue = 0;
        // indicator 1: VR
        if (tradingIndicator == 1){
            maxValue = klineMaxMinInfo.maxVR;
            minValue = klineMaxMinInfo.minVR;
        }
        return (int)(maxValue - touchY / volumeCellHeight) + "";
    }

    private void initScaleplate(){
        maxValue = klineMaxMinInfo.maxVolume;
        minValue = 0;
        if (tradingIndicator == 1){
            maxValue = klineMaxMinInfo.maxVR;
            minValue = klineMaxMinInfo.minVR;
        }
        // If getHeight() is still 0 before layout, this is 0, and onDraw recomputes it later.
        // Equal max and min divide by zero in float arithmetic.
        volumeCellHeight = Float.valueOf(getHeight()) / (maxValue - minValue);
        volumeMarkHeight = Float.valueOf(getHeight()) / (volumeMarkCount + 1);
        volumeMarkStrs = new ArrayList<>();
        // With height 200 and range 0..1000, markHeight 100 / scale 0.2 + min gives "500".
        // Inserting at index 0 keeps the labels in top-to-bottom order.
        for (float i = 1; i <= volumeMarkCount; i++)volumeMarkStrs.add(0, String.valueOf((int) (minValue + i * volumeMarkHeight / volumeCellHeight)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bars, nothing is drawn, not even the grid.
        if (kLineDataList != null && kLineDataList.size() != 0){
            if(volumeCellHeight == 0) initScaleplate();
            drawBg(canvas);
            switch (tradingIndicator){
                case 0:drawVolData(canvas);
                    break;
                case 1:drawVrData(canvas);
                    break;
            }
        }
    }

    private void drawBg(Canvas canvas){
        float markAt;
        Path bgPath = new Path();
        // Cleared first, so the bottom line stays solid while the grid below is dashed.
        bgPaint.setPathEffect(null);
        // The baseline sits 2px above the bottom edge so the stroke is not clipped.
        canvas.drawLine(0, getHeight()-2, getWidth(), getHeight()-2, bgPaint);
        bgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        textPaint.setColor(getResources().getColor(R.color.colorKLineRed));
        for(int i = 1; i <= volumeMarkCount; i++){
            markAt = i * volumeMarkHeight;
            bgPath.reset();
            bgPath.moveTo(0, markAt);
            bgPath.lineTo(getWidth(), markAt);
            canvas.drawPath(bgPath, bgPaint);
            // The text baseline is the grid line's y, so each label sits just above its line.
            canvas.drawText(volumeMarkStrs.get(i - 1), 0, markAt, textPaint);
        }
        // Vertical dashed lines go at the x positions supplied by klineTimeCellInfo.timeMarks.
        for (int i = 0; i < klineTimeCellInfo.timeMarks.size(); i++){
            MarksInfo marksInfo = klineTimeCellInfo.timeMarks.get(i);
            bgPath.reset();
            bgPath.moveTo(marksInfo.markAt, 0);
            bgPath.lineTo(marksInfo.markAt, getHeight());
            canvas.drawPath(bgPath, bgPaint);
        }
    }

    private void drawVolData(Canvas canvas){
        canvas.save();
        // Moves the origin to the bottom edge, so values are drawn at negative y and grow upward.
        canvas.translate(0, getHeight());
        StockKLineData kLineData;
        linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        for (int i = 0; i < kLineDataList.size(); i++){
            kLineData = kLineDataList.get(i);
            drawVolumeCell(canvas, i, kLineData);
            // The average line starts at the second bar because each segment joins the previous
            // bar's value to the current one.
            if(i > 0) drawVolumeAvgLine(canvas, i, kLineDataList.get(i - 1), kLineData);
        }
        canvas.restore();
    }

    private void drawVrData(Canvas canvas){
        canvas.save();
        canvas.translate(0, getHeight());
        linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        float cellXAt, lineAtLeft, lineAtRight;
        // Each segment runs from the previous VR value to the current one, offset by cellCenter on
        // either side of cell i's x.
        for (int i = 1; i < kLineDataList.size(); i++){
            cellXAt = i * klineCellInfo.cellWidth;
            lineAtLeft = cellXAt - klineCellInfo.cellCenter;
            lineAtRight = cellXAt + klineCellInfo.cellCenter;
            // Subtracting minVR puts the lowest VR on the bottom edge and maxVR at the top.
            canvas.drawLine(lineAtLeft, -(kLineDataList.get(i - 1).vr - klineMaxMinInfo.minVR) * volumeCellHeight,
                    lineAtRight, -(kLineDataList.get(i).vr - klineMaxMinInfo.minVR) * volumeCellHeight, linePaint);
        }
        canvas.restore();
    }

    private void drawVolumeCell(Canvas canvas, int index, StockKLineData kLineData){
        float cellXAt = index * klineCellInfo.cellWidth;
        cellPaint.setStyle(Paint.Style.STROKE);
        // Open >= close draws a filled green bar, and open < close draws a red outline. If either
        // price is NaN, both tests fail and no bar is drawn.
        if (kLineData.openPrice >= kLineData.closePrice){
            cellPaint.setStyle(Paint.Style.FILL);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineGreen));
            // The bar spans from -volume × scale up to the baseline at 0 in the translated canvas.
            canvas.drawRect(klineCellInfo.cellLeft + cellXAt, -kLineData.volume * volumeCellHeight, klineCellInfo.cellRight + cellXAt, 0, cellPaint);
        }else if(kLineData.openPrice < kLineData.closePrice){
            cellPaint.setStyle(Paint.Style.STROKE);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineRed));
            canvas.drawRect(klineCellInfo.cellLeft + cellXAt, -kLineData.volume * volumeCellHeight, klineCellInfo.cellRight + cellXAt, 0, cellPaint);
        }
    }

    private void drawVolumeAvgLine(Canvas canvas, int index, StockKLineData lastKLineData, StockKLineData kLineData){
        float cellXAt = index * klineCellInfo.cellWidth;
        float lineAtLeft = cellXAt - klineCellInfo.cellCenter;
        float lineAtRight = cellXAt + klineCellInfo.cellCenter;
        // Joins the previous and current volMa10 values, scaled the same way as the bars.
        canvas.drawLine(lineAtLeft, -lastKLineData.volMa10 * volumeCellHeight,
                lineAtRight, -kLineData.volMa10 * volumeCellHeight, linePaint);
    }
}
