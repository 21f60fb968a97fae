/*
 * Draws a sub-chart under a K-line chart that shows one of twelve oscillator indicators, picked by
 * a persisted integer setting. initScaleplate turns the chosen indicator's max/min from
 * klineMaxMinInfo into a vertical scale: pixels per unit, the y of the zero line, and three
 * labelled scale marks. onDraw builds the scale lazily if needed, draws the background grid and
 * labels, then sends control to one draw method by the same index. Each draw method shifts the
 * canvas so y = 0 is the zero line and plots value * -cellHeight, so the scale fields must be
 * current before drawing.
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
import com.dravonia.jkx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 震荡行情指标View
 */
public class SwingView extends BaseIndicatorView {
    /**
     * Horizontal scale lines, top to bottom: their y positions and labels. initScaleplate rebuilds
     * the list, and drawBg reads its first markCount entries.
     */
    private List<MarksInfo> marks;
    /**
     * Number of horizontal scale lines that drawBg draws; the content height is split into this
     * many equal bands.
     */
    private static final int markCount = 3;
    /**
     * Index of the indicator shown, 0 to 11, in the same order in initScaleplate and onDraw; any
     * other value draws only the background.
     */
    private int swingIndicator = 0;
    /**
     * Value range of the selected indicator, copied from klineMaxMinInfo; maxValue maps to y = 0
     * at the top of the content area.
     */
    private float maxValue, minValue;
    /**
     * contentHeight is the view height minus the bottom time-label band; cellHeight is pixels per
     * indicator unit; markHeight is the gap between scale lines; zeroMarkHeight is the y of value
     * 0.
     */
    private float contentHeight = 0f, cellHeight = 0f, markHeight = 0f, zeroMarkHeight = 0f;

    public SwingView(Context context) {
        super(context);
        // Each constructor loads the saved indicator choice, so the first draw uses it.
        onIndicatorChange();
    }

    public SwingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onIndicatorChange();
    }

    public SwingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onIndicatorChange();
    }

    @Override
    public void onIndicatorChange() {
        // Reads the persisted choice, default 0 (MACD), so a change made elsewhere takes effect
        // when this is called.
        swingIndicator = SPUtil.getInt("common_swing_indicator", 0);
        // initScaleplate dereferences klineMaxMinInfo, so the scale is only rebuilt once range
        // data exists; otherwise the lazy path in onDraw builds it later.
        if (klineMaxMinInfo != null) {
            initScaleplate();
        }
        invalidate();
    }

    @Override
    protected void initData() {
        // New data brings a new range, so the scale is recomputed before the redraw.
        initScaleplate();
        invalidate();
    }

    @Override
    public String getYValue(float y) {
        // Inverts the drawing mapping y = (maxValue - value) * cellHeight. Example: maxValue 20,
        // cellHeight 10, y 100 gives 20 - 10 = "10.00".
        return String.format("%.2f", maxValue - y / cellHeight);
    }

    /**
     * 初始化标尺数据
     */
    private void initScaleplate() {
        // An index outside 0 to 11 matches no case and leaves the previous maxValue and minValue
        // in place.
        switch (swingIndicator) {
            case 0:
                maxValue = klineMaxMinInfo.maxMACD;
                minValue = klineMaxMinInfo.minMACD;
                break;
            case 1:
                maxValue = klineMaxMinInfo.maxKDJ;
                minValue = klineMaxMinInfo.minKDJ;
                break;
            case 2:
                maxValue = klineMaxMinInfo.maxRSI;
                minValue = klineMaxMinInfo.minRSI;
                break;
            case 3:
                maxValue = klineMaxMinInfo.maxWR;
                minValue = klineMaxMinInfo.minWR;
                break;
            case 4:
                maxValue = klineMaxMinInfo.maxBIAS;
                minValue = klineMaxMinInfo.minBIAS;
                break;
            case 5:
                maxValue = klineMaxMinInfo.maxMTM;
                minValue = klineMaxMinInfo.minMTM;
                break;
            case 6:
                maxValue = klineMaxMinInfo.maxADTM;
                minValue = klineMaxMinInfo.minADTM;
                break;
            case 7:
                maxValue = klineMaxMinInfo.maxATR;
                minValue = klineMaxMinInfo.minATR;
                break;
            case 8:
                maxValue = klineMaxMinInfo.maxDMI;
                minValue = klineMaxMinInfo.minDMI;
                break;
            case 9:
                maxValue = klineMaxMinInfo.maxCCI;
                minValue = klineMaxMinInfo.minCCI;
                break;
            case 10:
                maxValue = klineMaxMinInfo.maxPSY;
                minValue = klineMaxMinInfo.minPSY;
                break;
            case 11:
                maxValue = klineMaxMinInfo.maxROC;
                minValue = klineMaxMinInfo.minROC;
                break;
        }

        // textHeight is the base class's text height, kept free at the bottom for time labels.
        contentHeight = getHeight() - textHeight;

        // Pixels per unit = content height / value range. When max equals min the range would be
        // zero, so it divides by maxValue instead, or by 10 if both are 0. Example: contentHeight
        // 300, max 20, min -10 gives 300 / 30 = 10 px per unit.
        cellHeight = contentHeight / ((maxValue == minValue) ? (maxValue == 0 ? 10 : maxValue) : (maxValue - minValue));
        // With 300 px of content, each of the three bands is 100 px tall.
        markHeight = contentHeight / markCount;

        // A fresh list each time, so marks from an earlier range or indicator never remain.
        marks = new ArrayList<>();
        // Value 0 sits maxValue units below the top; with max 20 and 10 px per unit, the zero line
        // is at y = 200.
        zeroMarkHeight = maxValue * cellHeight;
        // marks above the zero line, then the remaining ones below it
        int upCount = (int) (zeroMarkHeight / markHeight);
        // The zero line counts as one of the three marks. Example: 200 / 100 gives upCount 2 and
        // downCount 0. If maxValue is negative, zeroMarkHeight is negative, the cast truncates
        // toward zero, and the marks go below.
        int downCount = (markCount - (upCount + 1));

        // Counts down so the list stays ordered top to bottom. In the example, i = 2 gives y 0
        // with label "20", and i = 1 gives y 100 with label "10".
        for (int i = upCount; i > 0; i--) {
            float markLineHeight = zeroMarkHeight - (markHeight * i);
            float markLine = maxValue - markLineHeight / cellHeight;
            // The label value is recomputed from the pixel position with the inverse mapping and
            // printed with no decimals.
            marks.add(new MarksInfo(markLineHeight, String.format("%.00f", markLine)));
        }

        // The zero line is always labelled with the literal "0" rather than a computed value.
        marks.add(new MarksInfo(zeroMarkHeight, "0"));

        // Fills the remaining bands below zero. Example: max 5, min -25, 300 px gives 10 px per
        // unit, zero at 50, upCount 0, downCount 2, so lines at 150 ("-10") and 250 ("-20").
        for (int i = 1; i <= downCount; i++) {
            float markLineHeight = zeroMarkHeight + (markHeight * i);
            float markLine = maxValue - markLineHeight / cellHeight;
            marks.add(new MarksInfo(markLineHeight, String.format("%.00f", markLine)));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no candles there is nothing to plot, and the background is skipped as well.
        if (kLineDataList == null || kLineDataList.size() == 0) {
            return;
        }
        // cellHeight still 0 means the scale was never built, for example when initData and
        // onIndicatorChange ran before range data arrived; it is built here before drawBg reads
        // marks.
        if (cellHeight == 0f) {
            initScaleplate();
        }

        // The background goes first so the indicator lines are painted over the grid.
        drawBg(canvas);

        // Uses the same index order as initScaleplate, so the drawn series matches the scale
        // computed for it.
        switch (swingIndicator) {
            case 0:
                drawMACD(canvas);
                break;
            case 1:
                drawKDJ(canvas);
                break;
            case 2:
                drawRSI(canvas);
                break;
            case 3:
                drawWR(canvas);
                break;
            case 4:
                drawBIAS(canvas);
                break;
            case 5:
                drawMTM(canvas);
                break;
            case 6:
                drawADTM(canvas);
                break;
            case 7:
                drawATR(canvas);
                break;
            case 8:
                drawDMI(canvas);
                break;
            case 9:
                drawCCI(canvas);
                break;
            case 10:
                drawPSY(canvas);
                break;
            case 11:
                drawROC(canvas);
                break;
        }
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas) {
        // One Path is reused for every grid line; each line resets it before moving to its start.
        Path bgPath = new Path();
        // Cleared first, so the border stays solid while the scale lines below are dashed.
        bgPaint.setPathEffect(null);
        //最外层边框
        canvas.drawLine(0, contentHeight, getWidth(), contentHeight, bgPaint);

        //绘制标尺线
        bgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        // All scale labels share one colour and are left-aligned at x = 0.
        textPaint.setColor(getResources().getColor(R.color.colorKLineRed));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Reads exactly markCount entries. initScaleplate can add more (upCount 3 gives four) but
        // only the first three are drawn.
        for (int i = 1; i <= markCount; i++) {
            bgPath.reset();
            bgPath.moveTo(0, marks.get(i - 1).markAt);
            bgPath.lineTo(getWidth(), marks.get(i - 1).markAt);
            canvas.drawPath(bgPath, bgPaint);

            // This local shadows the textHeight field; it is the label baseline, which starts at
            // the scale line's y.
            float textHeight = marks.get(i - 1).markAt;
            // The top mark can sit at y 0, where a baseline there would put the label above the
            // view; it is pushed down to one text height.
            if (i == 1 && textHeight < this.textHeight) {
                textHeight = this.textHeight;
            }
            canvas.drawText(marks.get(i - 1).markStr, 0, textHeight, textPaint);
        }

        // Time labels are centred on their vertical lines.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Vertical lines come from the shared time scale, so this sub-chart's columns line up with
        // the main chart. The dash effect set above still applies.
        for (int i = 0; i < klineTimeCellInfo.timeMarks.size(); i++) {
            MarksInfo timeMarkInfo = klineTimeCellInfo.timeMarks.get(i);

            bgPath.reset();
            bgPath.moveTo(timeMarkInfo.markAt, 0);
            bgPath.lineTo(timeMarkInfo.markAt, contentHeight);
            canvas.drawPath(bgPath, bgPaint);

            // The baseline sits in the bottom label band, 2 px above the view's lower edge.
            canvas.drawText(timeMarkInfo.markStr, timeMarkInfo.markAt, contentHeight + textHeight - 2, textPaint);
        }
    }

    /**
     * 绘制MACD
     *
     * @param canvas
     */
    private void drawMACD(Canvas canvas) {
        // The save/restore pair keeps the translation from leaking into later drawing on this
        // canvas.
        canvas.save();
        // After this, y = 0 is the zero line; values are multiplied by -cellHeight because canvas
        // y grows downward.
        canvas.translate(0, zeroMarkHeight);
        // Starts at 0 because every candle gets a histogram bar; the DIFF and DEA line segments
        // need a previous point and start at index 1.
        for (int i = 0; i < kLineDataList.size(); i++) {
            // Centre x of candle i: the column's left edge i * cellWidth plus the offset to the
            // cell centre.
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制MACD
            if (kLineDataList.get(i).stick > 0) {
                cellPaint.setColor(getResources().getColor(R.color.colorKLineRed));
            } else {
                cellPaint.setColor(getResources().getColor(R.color.colorKLineGreen));
            }
            // Draws a vertical bar from the zero line to the stick value. Example: stick 2 at 10
            // px per unit reaches y = -20, which is 20 px above zero.
            canvas.drawLine(cellCenter, 0, cellCenter, -kLineDataList.get(i).stick * cellHeight, cellPaint);
            if (i > 0) {
                // Each segment joins the previous candle's centre to this one's, so n candles give
                // n - 1 segments.
                float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
                //DIFF
                linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).diff * cellHeight,
                        cellCenter, -kLineDataList.get(i).diff * cellHeight, linePaint);
                //DEA
                linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).dea * cellHeight,
                        cellCenter, -kLineDataList.get(i).dea * cellHeight, linePaint);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制KDJ
     *
     * @param canvas
     */
    private void drawKDJ(Canvas canvas) {
        // KDJ, like the remaining indicators, is drawn only as line segments, so its loop starts
        // at 1 and joins candle i - 1 to candle i.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制KDJ
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            //K
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).kdjK * cellHeight,
                    cellCenter, -kLineDataList.get(i).kdjK * cellHeight, linePaint);
            //D
            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).kdjD * cellHeight,
                    cellCenter, -kLineDataList.get(i).kdjD * cellHeight, linePaint);
            //J
            linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).kdjJ * cellHeight,
                    cellCenter, -kLineDataList.get(i).kdjJ * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制RSI
     *
     * @param canvas
     */
    private void drawRSI(Canvas canvas) {
        // Two RSI series share the same translated zero-line coordinates and the same scale.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制RSI
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            //RSI7
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).rsi7 * cellHeight,
                    cellCenter, -kLineDataList.get(i).rsi7 * cellHeight, linePaint);
            //RSI14
            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).rsi14 * cellHeight,
                    cellCenter, -kLineDataList.get(i).rsi14 * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制WR
     *
     * @param canvas
     */
    private void drawWR(Canvas canvas) {
        // A single white line for the wr field.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制WR
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).wr * cellHeight,
                    cellCenter, -kLineDataList.get(i).wr * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制BIAS
     *
     * @param canvas
     */
    private void drawBIAS(Canvas canvas) {
        // Three series: bias6 is white, bias12 yellow, bias24 purple, all scaled by the same
        // cellHeight.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            //BIAS6
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).bias6 * cellHeight,
                    cellCenter, -kLineDataList.get(i).bias6 * cellHeight, linePaint);
            //BIAS12
            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).bias12 * cellHeight,
                    cellCenter, -kLineDataList.get(i).bias12 * cellHeight, linePaint);
            //BIAS24
            linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).bias24 * cellHeight,
                    cellCenter, -kLineDataList.get(i).bias24 * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制MTM
     *
     * @param canvas
     */
    private void drawMTM(Canvas canvas) {
        // The mtm series is drawn in white and its mtmma companion in yellow.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制MTM
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).mtm * cellHeight,
                    cellCenter, -kLineDataList.get(i).mtm * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).mtmma * cellHeight,
                    cellCenter, -kLineDataList.get(i).mtmma * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制ADTM
     *
     * @param canvas
     */
    private void drawADTM(Canvas canvas) {
        // The adtm series and its adtmma companion share the scale built from maxADTM and minADTM.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制ADTM
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).adtm * cellHeight,
                    cellCenter, -kLineDataList.get(i).adtm * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).adtmma * cellHeight,
                    cellCenter, -kLineDataList.get(i).adtmma * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制ATR
     *
     * @param canvas
     */
    private void drawATR(Canvas canvas) {
        // Draws the tr field in white and atr in yellow, with the range taken from maxATR and
        // minATR.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制ATR
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).tr * cellHeight,
                    cellCenter, -kLineDataList.get(i).tr * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).atr * cellHeight,
                    cellCenter, -kLineDataList.get(i).atr * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制DMI
     *
     * @param canvas
     */
    private void drawDMI(Canvas canvas) {
        // Four series: pdi, mdi, adx and adxr, each with its own colour, all on the DMI range.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制DMI
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).pdi * cellHeight,
                    cellCenter, -kLineDataList.get(i).pdi * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).mdi * cellHeight,
                    cellCenter, -kLineDataList.get(i).mdi * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).adx * cellHeight,
                    cellCenter, -kLineDataList.get(i).adx * cellHeight, linePaint);

            // adxr uses colorTxtGreen rather than a colorKLine colour.
            linePaint.setColor(getResources().getColor(R.color.colorTxtGreen));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).adxr * cellHeight,
                    cellCenter, -kLineDataList.get(i).adxr * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制CCI
     *
     * @param canvas
     */
    private void drawCCI(Canvas canvas) {
        // A single white line for the cci field.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制CCI
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).cci * cellHeight,
                    cellCenter, -kLineDataList.get(i).cci * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制PSY
     *
     * @param canvas
     */
    private void drawPSY(Canvas canvas) {
        // The psy series and its psyma companion use the range from maxPSY and minPSY.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制PSY
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).psy * cellHeight,
                    cellCenter, -kLineDataList.get(i).psy * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).psyma * cellHeight,
                    cellCenter, -kLineDataList.get(i).psyma * cellHeight, linePaint);
        }
        canvas.restore();
    }

    /**
     * 绘制ROC
     *
     * @param canvas
     */
    private void drawROC(Canvas canvas) {
        // The roc series and its rocma companion; restore at the end removes the zero-line
        // translation.
        canvas.save();
        canvas.translate(0, zeroMarkHeight);
        for (int i = 1; i < kLineDataList.size(); i++) {
            float cellCenter = i * klineCellInfo.cellWidth + klineCellInfo.cellCenter;

            //绘制ROC
            float lastCellCenter = cellCenter - klineCellInfo.cellWidth;
            linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).roc * cellHeight,
                    cellCenter, -kLineDataList.get(i).roc * cellHeight, linePaint);

            linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
            canvas.drawLine(lastCellCenter, -kLineDataList.get(i - 1).rocma * cellHeight,
                    cellCenter, -kLineDataList.get(i).rocma * cellHeight, linePaint);
        }
        canvas.restore();
    }

}
