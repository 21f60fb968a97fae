/*
 * Renders a zoomed-in, scrollable copy of a candlestick chart, together with the user's drawn
 * lines, when another chart reports a point to magnify. onNeedMagnifying receives the candle list,
 * the price range and the source chart's size, then initScaleplate turns these into pixel scales.
 * onRefreshView follows: it maps the touch point into the enlarged content, clamps the scroll
 * origin and redraws. onDraw scrolls the canvas by that origin, then draws the grid, the candles
 * with the chosen trend indicator, and the drawn lines, then frames the view. Price y values are
 * kept upward-positive (price * priceCellHeight) and are negated when drawn inside a frame shifted
 * down by drawHeight + minValue * priceCellHeight.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.DrawLineInfo;
import com.dravonia.jkx.main.kline.bean.KlineCellInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.bean.KlineTimeCellInfo;
import com.dravonia.jkx.main.kline.bean.MarksInfo;
import com.dravonia.jkx.main.kline.viewer.OnMagnifyingListener;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * k线图放大视图
 */

public class KLineBigView extends View implements OnMagnifyingListener {
    /**
     * Half-size of the handles drawn on a selected line; the larger radius is the translucent halo
     * around an active handle.
     */
    private static final float lineDotRadius = 10f;
    private static final float lineDotRadius2 = 18f;
    //网格线
    protected static final int bgLineWidth = 1;
    /**
     * Stroke width shared by the border, the average lines and the candle outlines.
     */
    protected static final int lineWidth = 2;

    //k线图态势指标
    private int styleIndicator = 0;

    //k线图趋势指标 0：MA 1：SAR 2：BOLL
    private int trendIndicator = 0;

    protected int textSize = 14;

    /**
     * The paints are created once in init and reused for every frame, so each drawing step sets
     * the colour, style or alpha it needs before drawing.
     */
    protected Paint bgPaint;
    protected Paint linePaint;
    protected Paint cellPaint;
    protected Paint textPaint;
    protected float textHeight;

    /**
     * Paint for user-drawn lines; colour and stroke are reset per line, and any style, alpha or
     * path effect changed for one shape is put back to FILL, 255 and none.
     */
    private Paint drawLinePaint;

    protected Context context;

    protected List<StockKLineData> kLineDataList;//数据数组
    protected KlineMaxMinInfo klineMaxMinInfo;//当前屏幕显示数据最大最小值
    protected KlineCellInfo klineCellInfo;//k线单元信息
    /**
     * Supplies the time marks for the vertical grid lines and the minTime and timeWidth that
     * getDotX uses to place a drawn dot.
     */
    protected KlineTimeCellInfo klineTimeCellInfo;

    private List<DrawLineInfo> drawLineInfos;//画线列表
    private DrawLineInfo selDrawLineInfo;//当前选中的画线


    /**
     * Zero also means the scale has not been computed yet, which onDraw checks before drawing.
     */
    private float priceCellHeight = 0;      //每一单位价格高度
    private float maxValue;                 //最大值
    private float minValue;                 //最小值
    /**
     * Height-to-width ratio of the enlarged content; getStraightLinePointFs compares a line's
     * slope with it to pick which pair of bounds to clip against.
     */
    private float viewSlope;                //视图斜率
    /**
     * Upward-positive pixel y of maxValue and minValue, the upper and lower clipping bounds for
     * extended lines.
     */
    private float topY;
    private float bottomY;
    /**
     * Full size of the enlarged content, of which the view shows only a window.
     */
    private float drawWidth;
    private float drawHeight;
    /**
     * Size of the source chart, used to scale touch coordinates into the enlarged content.
     */
    private float oldWidth;
    private float oldHeight;

    /**
     * Number of dashed horizontal grid lines; they split the height into priceMarkCount + 1 equal
     * bands.
     */
    private static final float priceMarkCount = 2f;
    private float priceMarkHeight = 0;
    private List<String> priceMarkStrs;

    /**
     * Enlargement factor from onNeedMagnifying, chosen so that each candle is one eleventh of the
     * source width.
     */
    private float scale = 1f;
    /**
     * Scroll offset of the visible window into the enlarged content; onDraw translates the canvas
     * by its negation.
     */
    private float originX;
    private float originY;

    public KLineBigView(Context context) {
        super(context);
        init(context);
    }

    public KLineBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineBigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the paints and empty holders used by every draw; it needs no data, so drawing stays
     * off until onNeedMagnifying supplies a list.
     */
    private void init(final Context context) {
        this.context = context;
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgLineWidth);
        bgPaint.setColor(getResources().getColor(R.color.colorKLineGridBg));

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);

        cellPaint = new Paint();
        cellPaint.setStrokeWidth(lineWidth);

        textPaint = new Paint();
        textPaint.setTextSize(Utils.dpToPx(textSize));
        Rect textBounds = new Rect();
        // Measures two digits to get a text height, adding 10 px of padding.
        textPaint.getTextBounds("88", 0, 2, textBounds);
        textHeight = textBounds.height() + 10;

        drawLineInfos = new ArrayList<DrawLineInfo>();

        drawLinePaint = new Paint();
        drawLinePaint.setTextSize(Utils.dpToPx(10));
        drawLinePaint.setStyle(Paint.Style.FILL);

        klineCellInfo = new KlineCellInfo();
        klineTimeCellInfo = new KlineTimeCellInfo();
    }

    /**
     * The fields are stored before the null check, so a null list leaves kLineDataList null and
     * onDraw then draws nothing. This must run before onRefreshView, which divides by oldWidth and
     * oldHeight and clamps against drawWidth and drawHeight. Example: 55 candles in a 330 px wide
     * source give scale 5, drawWidth 1650 and a candle width of 30 px.
     */
    @Override
    public void onNeedMagnifying(List<StockKLineData> kLineDataList, KlineMaxMinInfo maxMinInfo, float width, float height) {
        this.kLineDataList = kLineDataList;
        this.klineMaxMinInfo = maxMinInfo;
        this.oldWidth = width;
        this.oldHeight = height;

        if (kLineDataList == null) return;

        scale = kLineDataList.size() / 11f;
        drawWidth = width * scale;
        drawHeight = height * scale;


        // The trend indicator is read again from preferences on each call (default 0, MA), so a
        // changed setting takes effect the next time magnifying starts.
        styleIndicator = SPUtil.getInt("common_style_indicator", 0);
        trendIndicator = SPUtil.getInt("common_trend_indicator", 0);

        initScaleplate();
    }

    /**
     * Shows the view, takes the current drawn lines and the selection, and centres the window on
     * the touch point. Example: x 165 in a 330 px source with drawWidth 1650 and view width 300
     * gives 825 - 150 = 675.
     */
    @Override
    public void onRefreshView(List<DrawLineInfo> drawLineInfos, DrawLineInfo selDrawLineInfo, float x, float y) {
        if (drawLineInfos == null)
            return;
        setVisibility(VISIBLE);
        this.drawLineInfos = drawLineInfos;
        this.selDrawLineInfo = selDrawLineInfo;

        originX = x / oldWidth * drawWidth - getWidth() / 2;
        originY = y / oldHeight * drawHeight - getHeight() / 2;

        // The upper clamps run before the lower ones, so content smaller than the view ends with
        // the origin at 0 rather than negative.
        if (originX > drawWidth - getWidth()) originX = drawWidth - getWidth();
        if (originY > drawHeight - getHeight()) originY = drawHeight - getHeight();
        if (originX < 0) originX = 0;
        if (originY < 0) originY = 0;

        invalidate();
    }

    /**
     * GONE rather than INVISIBLE, so the view also stops taking layout space.
     */
    @Override
    public void onHide() {
        setVisibility(GONE);
    }

    /**
     * isShown is true only when this view and all of its ancestors are visible.
     */
    @Override
    public boolean isShowing() {
        return isShown();
    }

    /**
     * Converts a y in the enlarged content, measured from the top, to a price text with two
     * decimals. Example: maxValue 40 and priceCellHeight 10 turn y 150 into "25.00".
     */
    public String getYValue(float y) {
        return String.format("%.2f", maxValue - y / priceCellHeight);
    }

    /**
     * Truncates to the candle index under x. Example: cellWidth 30 and x 675 give 22.
     */
    public int getXIndex(float x) {
        return (int) (x / klineCellInfo.cellWidth);
    }


    /**
     * 初始化坐标尺
     */
    private void initScaleplate() {
        // Each candle gets an equal share of the enlarged width, so every cell is drawWidth / size
        // wide.
        klineCellInfo.initValue(drawWidth / kLineDataList.size());
        klineTimeCellInfo.initValue(kLineDataList, drawWidth);

        // With BOLL chosen (trendIndicator 2) the range comes from the Bollinger bounds instead of
        // the prices. priceCellHeight is then drawHeight over the range. Example: min 10, max 40
        // and drawHeight 300 give 10 px per unit. A flat range divides by maxValue instead, or by
        // 10 when that is 0.
        maxValue = klineMaxMinInfo.maxPrice;
        minValue = klineMaxMinInfo.minPrice;

        if (trendIndicator == 2) {
            maxValue = klineMaxMinInfo.maxBollPrice;
            minValue = klineMaxMinInfo.minBollPrice;
        }

        //单位换算：每单位价格对应的高度
        if (maxValue == minValue)
            priceCellHeight = drawHeight / (maxValue == 0 ? 10 : maxValue);
        else
            priceCellHeight = drawHeight / (maxValue - minValue);

        // Example: drawHeight 300 over drawWidth 1650 gives about 0.18.
        viewSlope = drawHeight / drawWidth;
        // With the example numbers topY is 400 and bottomY is 100.
        topY = maxValue * priceCellHeight;
        bottomY = minValue * priceCellHeight;

        // Example: drawHeight 300 gives grid lines at y 100 and 200.
        priceMarkHeight = drawHeight / (priceMarkCount + 1);

        priceMarkStrs = new ArrayList<>();

        // The price at each line is counted up from the bottom, and each label is inserted at the
        // front, so the list runs from top to bottom. Example: min 10 and 10 px per unit give 20
        // then 30, stored as ["30.00", "20.00"] to match y 100 and y 200.
        for (int i = 1; i <= priceMarkCount; i++) {
            float lineY = minValue + priceMarkHeight * i / priceCellHeight;
            priceMarkStrs.add(0, String.format("%.2f", lineY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty list is also refused here, because the scale divides by the list size.
        if (kLineDataList == null || kLineDataList.size() == 0) return;

        // Builds the scale lazily if a draw happens before it was computed.
        if (priceCellHeight == 0) {
            initScaleplate();
        }

        // Everything up to restore is drawn in content coordinates, so it scrolls with originX and
        // originY.
        canvas.save();
        canvas.translate(-originX, -originY);
        drawBg(canvas);
        drawData(canvas);
        if (drawLineInfos != null && drawLineInfos.size() > 0) {
            drawLineInfos(canvas);
        }
        canvas.restore();

        // Drawn after restore, so the white border frames the view itself and does not scroll.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();

        linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);
    }

    /**
     * 画背景
     *
     * @param canvas
     */
    private void drawBg(Canvas canvas) {
        // Fills the whole view with the page colour, which also clears the previous frame.
        canvas.drawColor(getResources().getColor(R.color.colorPageBg));

        Path mPath = new Path();

        // Cleared first, so the top and bottom edges stay solid while the grid below is dashed.
        bgPaint.setPathEffect(null);
        canvas.drawLine(0, 0, drawWidth, 0, bgPaint);
        canvas.drawLine(0, drawHeight - 2, drawWidth, drawHeight - 2, bgPaint);

        // The dash effect stays on bgPaint for the rest of drawBg, so every inner grid line below
        // is dashed.
        bgPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        textPaint.setColor(getResources().getColor(R.color.colorKLineRed));

        // Label i - 1 matches line i because priceMarkStrs runs top to bottom.
        for (int i = 1; i <= priceMarkCount; i++) {
            float px = priceMarkHeight * i;
            mPath.reset();
            mPath.moveTo(0, px);
            mPath.lineTo(drawWidth, px);
            canvas.drawPath(mPath, bgPaint);

            canvas.drawText(priceMarkStrs.get(i - 1), 0, px, textPaint);
        }

        // One dashed vertical line for each time mark, at its markAt x.
        for (int i = 0; i < klineTimeCellInfo.timeMarks.size(); i++) {
            MarksInfo marksInfo = klineTimeCellInfo.timeMarks.get(i);
            mPath.reset();
            mPath.moveTo(marksInfo.markAt, 0);
            mPath.lineTo(marksInfo.markAt, drawHeight);
            canvas.drawPath(mPath, bgPaint);
        }
    }

    /**
     * 画k线图
     *
     * @param canvas
     */
    private void drawData(Canvas canvas) {
        // The shift moves minValue to the bottom edge, so a price p lands at y = drawHeight +
        // (minValue - p) * priceCellHeight and maxValue lands at 0.
        canvas.save();

        canvas.translate(0, drawHeight + minValue * priceCellHeight);

        int index = getXIndex(originX) - 5;
        if (index + 11 > kLineDataList.size()) {
            index = kLineDataList.size() - 11;
        }

        // Every candle is drawn, including those outside the window. Trend values 0, 1 and 2 add
        // MA lines, SAR dots or BOLL lines, and any other value adds no indicator. The line
        // indicators start at index 1 because each segment joins the previous candle to this one.
        for (int i = 0; i < kLineDataList.size(); i++) {
            drawKLineCell(canvas, i, kLineDataList.get(i));
            switch (trendIndicator) {
                //ma
                case 0:
                    if (i > 0) {
                        drawAvgLine(canvas, i, kLineDataList.get(i - 1), kLineDataList.get(i));
                    }
                    break;
                case 1:
                    drawSarDot(canvas, i, kLineDataList.get(i));
                    break;
                case 2:
                    if (i > 0) {
                        drawBollLine(canvas, i, kLineDataList.get(i - 1), kLineDataList.get(i));
                    }
                    break;
            }
        }

        canvas.restore();
    }

    /**
     * 画每个日k线
     *
     * @param canvas
     * @param position      所在位置
     * @param kLineDataInfo 对应数据source
     */
    private void drawKLineCell(Canvas canvas, int position, StockKLineData kLineDataInfo) {
        // cellLeft is the cell's offset; the body spans klineCellInfo.cellLeft to cellRight within
        // the cell, and the wick runs through cellCenter.
        float cellLeft = position * klineCellInfo.cellWidth;
        float cellCenter = cellLeft + klineCellInfo.cellCenter;
        // A falling candle (open above close) gets a filled green body over a full high-to-low
        // wick.
        if (kLineDataInfo.openPrice > kLineDataInfo.closePrice) {
            cellPaint.setStyle(Paint.Style.FILL);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineGreen));
            canvas.drawLine(cellCenter, -kLineDataInfo.highPrice * priceCellHeight,
                    cellCenter, -kLineDataInfo.lowPrice * priceCellHeight, cellPaint);

            canvas.drawRect(klineCellInfo.cellLeft + cellLeft, -kLineDataInfo.openPrice * priceCellHeight,
                    klineCellInfo.cellRight + cellLeft, -kLineDataInfo.closePrice * priceCellHeight, cellPaint);
        } else if (kLineDataInfo.openPrice < kLineDataInfo.closePrice) {
            // A rising candle gets a hollow red body; its wick is drawn in two parts, above close
            // and below open, so it does not cross the hollow body.
            cellPaint.setStyle(Paint.Style.STROKE);
            cellPaint.setColor(getResources().getColor(R.color.colorKLineRed));
            canvas.drawLine(cellCenter, -kLineDataInfo.highPrice * priceCellHeight,
                    cellCenter, -kLineDataInfo.closePrice * priceCellHeight, cellPaint);
            canvas.drawLine(cellCenter, -kLineDataInfo.openPrice * priceCellHeight,
                    cellCenter, -kLineDataInfo.lowPrice * priceCellHeight, cellPaint);
            canvas.drawRect(klineCellInfo.cellLeft + cellLeft, -kLineDataInfo.closePrice * priceCellHeight,
                    klineCellInfo.cellRight + cellLeft, -kLineDataInfo.openPrice * priceCellHeight, cellPaint);
        } else {
            // When open equals close there is no body: a grey wick with a short horizontal tick at
            // the open price.
            cellPaint.setColor(getResources().getColor(R.color.colorKLineGrey));

            canvas.drawLine(cellCenter, -kLineDataInfo.highPrice * priceCellHeight,
                    cellCenter, -kLineDataInfo.lowPrice * priceCellHeight, cellPaint);

            canvas.drawLine(klineCellInfo.cellLeft + cellLeft, -kLineDataInfo.openPrice * priceCellHeight,
                    klineCellInfo.cellRight + cellLeft, -kLineDataInfo.openPrice * priceCellHeight, cellPaint);
        }
    }

    /**
     * 画MA均线
     *
     * @param canvas
     * @param position    对应位置
     * @param lastKLRInfo 上一个
     * @param kLRInfo     当前
     */
    private void drawAvgLine(Canvas canvas, int position, StockKLineData lastKLRInfo, StockKLineData kLRInfo) {
        // lastX is cellCenter to the left of this cell's left edge, which is the previous cell's
        // centre when cellCenter is half the cell width; each segment joins the previous value to
        // this one.
        float currentX = position * klineCellInfo.cellWidth;
        float lastX = currentX - klineCellInfo.cellCenter;
        currentX = currentX + klineCellInfo.cellCenter;

        // MA5, MA10 and MA20 are drawn in white, yellow and purple.
        linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        canvas.drawLine(lastX, -lastKLRInfo.ma5 * priceCellHeight,
                currentX, -kLRInfo.ma5 * priceCellHeight, linePaint);

        linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
        canvas.drawLine(lastX, -lastKLRInfo.ma10 * priceCellHeight,
                currentX, -kLRInfo.ma10 * priceCellHeight, linePaint);

        linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
        canvas.drawLine(lastX, -lastKLRInfo.ma20 * priceCellHeight,
                currentX, -kLRInfo.ma20 * priceCellHeight, linePaint);
    }

    /**
     * 画sar点
     *
     * @param canvas
     * @param position    对应位置
     * @param kLRInfo     当前
     */
    private void drawSarDot(Canvas canvas, int position, StockKLineData kLRInfo) {
        // The dot is red when SAR sits below the close and green otherwise.
        float currentX = position * klineCellInfo.cellWidth + klineCellInfo.cellCenter;
        //红色为涨 绿色为跌
        if (kLRInfo.sar < kLRInfo.closePrice) {
            linePaint.setColor(getResources().getColor(R.color.colorKLineRed));
        } else {
            linePaint.setColor(getResources().getColor(R.color.colorKLineGreen));
        }
        // linePaint is switched to FILL for the dot and back to STROKE afterwards, because the MA
        // and BOLL segments and the border use the same paint.
        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(currentX, -kLRInfo.sar * priceCellHeight, klineCellInfo.cellRadius, linePaint);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 画boll线
     *
     * @param canvas
     * @param position    对应位置
     * @param lastKLRInfo 上一个
     * @param kLRInfo     当前
     */
    private void drawBollLine(Canvas canvas, int position, StockKLineData lastKLRInfo, StockKLineData kLRInfo) {
        // Same segment layout as the MA lines; the middle band is drawn in white, the upper in
        // yellow and the lower in purple.
        float currentX = position * klineCellInfo.cellWidth;
        float lastX = currentX - klineCellInfo.cellCenter;
        currentX = currentX + klineCellInfo.cellCenter;

        linePaint.setColor(getResources().getColor(R.color.colorKLineWhite));
        canvas.drawLine(lastX, -lastKLRInfo.bollMB * priceCellHeight,
                currentX, -kLRInfo.bollMB * priceCellHeight, linePaint);

        linePaint.setColor(getResources().getColor(R.color.colorKLineYellow));
        canvas.drawLine(lastX, -lastKLRInfo.bollUP * priceCellHeight,
                currentX, -kLRInfo.bollUP * priceCellHeight, linePaint);

        linePaint.setColor(getResources().getColor(R.color.colorKLinePurple));
        canvas.drawLine(lastX, -lastKLRInfo.bollDN * priceCellHeight,
                currentX, -kLRInfo.bollDN * priceCellHeight, linePaint);
    }

    /**
     * 画绘图线
     *
     * @param canvas
     */
    private void drawLineInfos(Canvas canvas) {
        canvas.save();
        // Uses the same price frame as drawData, so drawn lines line up with the candles.
        canvas.translate(0, drawHeight + minValue * priceCellHeight);

        for (int i = 0; i < drawLineInfos.size(); i++) {
            drawLineInfo(canvas, drawLineInfos.get(i));
        }

        canvas.restore();
    }

    /**
     * 根据每条线类型绘制画线
     *
     * @param canvas
     * @param dLI
     */
    private void drawLineInfo(Canvas canvas, DrawLineInfo dLI) {
        // Style 0 is a horizontal line, 1 a line through two dots, 2 a channel, 3 a polyline and 4
        // proportion lines; other styles draw nothing.
        drawLinePaint.setColor(Utils.getDrawLineColor(dLI.lineColor));
        drawLinePaint.setStrokeWidth(Utils.getDrawLineStroke(dLI.lineStroke));
        switch (dLI.lineStyle) {
            case 0://一字型
                drawOneLineInfo(canvas, dLI);
                break;
            case 1:
                drawBiasLineInfo(canvas, dLI);
                break;
            case 2://轨道型
                drawTwoLineInfo(canvas, dLI);
                break;
            case 3://折线型
                drawBrokenLineInfo(canvas, dLI);
                break;
            case 4://高低点比例线类型
                drawProportionLineInfo(canvas, dLI);
                break;
        }
    }

    private void drawOneLineInfo(Canvas canvas, DrawLineInfo dLI) {
        // The first dot's price sets the height, and the line spans the full content width.
        float lineY = -getDotY(dLI.dots.get(0));

        canvas.drawLine(0, lineY, drawWidth, lineY, drawLinePaint);

        // textAt 1 puts the price label at the left edge and 2 at the right edge; any other value
        // leaves it unlabelled.
        switch (dLI.textAt) {
            case 1:
                drawLinePaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(dLI.dots.get(0).price + "", 0, lineY, drawLinePaint);
                break;
            case 2:
                drawLinePaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(dLI.dots.get(0).price + "", drawWidth, lineY, drawLinePaint);
                break;
        }

        // Only the selected line shows a handle: a square when locked, otherwise an active circle
        // with a halo.
        if (selDrawLineInfo != null && dLI._id == selDrawLineInfo._id) {
            float lineX = getDotX(dLI.dots.get(0));

            if (selDrawLineInfo.isLock) {
                drawDisabledDot(canvas, lineX, lineY);
            } else {
                drawEnableDot(canvas, lineX, lineY);
            }

        }
    }

    /**
     * Dot positions are kept upward-positive for getStraightLinePointFs and negated only when
     * drawn.
     */
    private void drawBiasLineInfo(Canvas canvas, DrawLineInfo dLI) {
        List<PointF> pointFS = new ArrayList<>();
        for (int i = 0; i < dLI.dots.size(); i++) {
            float lineX = getDotX(dLI.dots.get(i));
            float lineY = getDotY(dLI.dots.get(i));
            pointFS.add(new PointF(lineX, lineY));

            // Handles are drawn before the line, so the line is painted over them.
            if (selDrawLineInfo != null && dLI._id == selDrawLineInfo._id) {
                if (dLI.isLock) {
                    drawDisabledDot(canvas, lineX, -lineY);
                } else if (dLI.dots.get(i).isActive) {
                    drawEnableDot(canvas, lineX, -lineY);
                } else {
                    drawNormalDot(canvas, lineX, -lineY);
                }
            }
        }

        // Nothing is drawn unless there are exactly two dots. lineType 2 is the plain segment, 1 a
        // ray from the first dot and any other value a full line.
        if (dLI.dots.size() == 2) {
            if (dLI.lineType == 2) {
                canvas.drawLine(pointFS.get(0).x, -pointFS.get(0).y, pointFS.get(1).x, -pointFS.get(1).y, drawLinePaint);
            } else {
                List<PointF> pointFS2 = getStraightLinePointFs(pointFS.get(0).x, pointFS.get(0).y, pointFS.get(1).x, pointFS.get(1).y, dLI.lineType == 1);
                if (pointFS2.size() != 2) return;

                canvas.drawLine(pointFS2.get(0).x, -pointFS2.get(0).y, pointFS2.get(1).x, -pointFS2.get(1).y, drawLinePaint);
            }
        }
    }

    /**
     * Stretches the line through the two points to the content bounds. Points use y growing upward
     * (price * priceCellHeight), not canvas y. With isRay the result starts at the first point
     * and runs through the second to the edge; otherwise it spans edge to edge.
     */
    private List<PointF> getStraightLinePointFs(float lineX0, float lineY0, float lineX1, float lineY1, boolean isRay) {
        // Both branches always return the pair point0 and point1.
        PointF point0 = new PointF();
        PointF point1 = new PointF();
        // Vertical lines have no slope, so they are cut at topY and bottomY directly, and a ray
        // runs toward whichever bound lies past the second point.
        if (lineX0 == lineX1) {
            if (isRay) {
                point0.x = lineX0;
                point0.y = lineY0;
                point1.x = lineX0;
                if (lineY0 < lineY1) {
                    point1.y = topY;
                } else {
                    point1.y = bottomY;
                }
            } else {
                point0.x = lineX0;
                point0.y = bottomY;
                point1.x = lineX0;
                point1.y = topY;
            }
        } else {
            float slope = (lineY1 - lineY0) / (lineX1 - lineX0);
            // Lines steeper than the content's diagonal are cut at the top and bottom bounds, and
            // flatter ones at x 0 and drawWidth. Example: points (0, 100) and (10, 120) have slope
            // 2, so with topY 400 and bottomY 100 the full line runs from x 150 down to x 0.
            if (Math.abs(slope) > viewSlope) {
                if (isRay) {
                    point0.x = lineX0;
                    point0.y = lineY0;

                    if (lineY0 < lineY1) {
                        point1.x = lineX0 + (topY - lineY0) / slope;
                        point1.y = topY;
                    } else {
                        point1.x = lineX0 + (bottomY - lineY0) / slope;
                        point1.y = bottomY;
                    }
                } else {
                    point0.x = lineX0 + (topY - lineY0) / slope;
                    point0.y = topY;
                    point1.x = lineX0 + (bottomY - lineY0) / slope;
                    point1.y = bottomY;
                }
            } else {
                // For a flat ray the second point's side sets the end: x drawWidth when it lies to
                // the right, otherwise x 0.
                if (isRay) {
                    point0.x = lineX0;
                    point0.y = lineY0;
                    if (lineX0 < lineX1) {
                        point1.x = drawWidth;
                        point1.y = lineY0 + slope * (drawWidth - lineX0);
                    } else {
                        point1.x = 0;
                        point1.y = lineY0 + slope * (0 - lineX0);
                    }
                } else {
                    point0.x = 0;
                    point0.y = lineY0 + slope * (0 - lineX0);
                    point1.x = drawWidth;
                    point1.y = lineY0 + slope * (drawWidth - lineX0);
                }
            }
        }

        List<PointF> pointFS = new ArrayList<>();
        pointFS.add(point0);
        pointFS.add(point1);
        return pointFS;
    }

    /**
     * The first two dots give the main line; an optional third dot gives the parallel line and the
     * shaded band between them.
     */
    private void drawTwoLineInfo(Canvas canvas, DrawLineInfo dLI) {
        List<PointF> pointFS = new ArrayList<>();
        for (int i = 0; i < dLI.dots.size(); i++) {
            float lineX = getDotX(dLI.dots.get(i));
            float lineY = getDotY(dLI.dots.get(i));
            pointFS.add(new PointF(lineX, lineY));

            if (selDrawLineInfo != null && dLI._id == selDrawLineInfo._id) {
                if (dLI.isLock) {
                    drawDisabledDot(canvas, lineX, -lineY);
                } else if (dLI.dots.get(i).isActive) {
                    drawEnableDot(canvas, lineX, -lineY);
                } else {
                    drawNormalDot(canvas, lineX, -lineY);
                }
            }
        }

        // lineType 2 keeps the raw segment, and other types are extended through
        // getStraightLinePointFs just as in drawBiasLineInfo.
        if (dLI.dots.size() >= 2) {
            List<PointF> pointFS2;

            if (dLI.lineType == 2) {
                pointFS2 = pointFS;
            } else {
                pointFS2 = getStraightLinePointFs(pointFS.get(0).x, pointFS.get(0).y, pointFS.get(1).x, pointFS.get(1).y, dLI.lineType == 1);
                if (pointFS2.size() != 2) return;
            }
            canvas.drawLine(pointFS2.get(0).x, -pointFS2.get(0).y, pointFS2.get(1).x, -pointFS2.get(1).y, drawLinePaint);

            if (dLI.dots.size() == 3) {
                // The second line is the first line moved so that its midpoint lands on the third
                // dot. Example: dots (0, 0), (10, 10) and (5, 20) give a midpoint of (5, 5), a
                // shift of (0, -15) and new points (0, 15) and (10, 25), whose midpoint is (5,
                // 20).
                float dotAverageX = (pointFS.get(0).x + pointFS.get(1).x) / 2;
                float dotAverageY = (pointFS.get(0).y + pointFS.get(1).y) / 2;

                float disX = dotAverageX - pointFS.get(2).x;
                float disY = dotAverageY - pointFS.get(2).y;

                // These become indices 3 and 4; when lineType is 2, pointFS2 is the same list, but
                // only its first two entries are read.
                pointFS.add(new PointF(pointFS.get(0).x - disX, pointFS.get(0).y - disY));
                pointFS.add(new PointF(pointFS.get(1).x - disX, pointFS.get(1).y - disY));

                List<PointF> pointFS3;
                if (dLI.lineType == 2) {
                    pointFS3 = new ArrayList<>();
                    pointFS3.add(pointFS.get(3));
                    pointFS3.add(pointFS.get(4));
                } else {
                    pointFS3 = getStraightLinePointFs(pointFS.get(3).x, pointFS.get(3).y, pointFS.get(4).x, pointFS.get(4).y, dLI.lineType == 1);
                    if (pointFS3.size() != 2) return;
                }

                canvas.drawLine(pointFS3.get(0).x, -pointFS3.get(0).y, pointFS3.get(1).x, -pointFS3.get(1).y, drawLinePaint);

                // The band is filled by walking along one line and back along the other at alpha
                // 60. This relies on drawLinePaint being FILL at this point, and alpha is restored
                // afterwards so later lines stay opaque.
                drawLinePaint.setAlpha(60);
                Path path = new Path();
                path.moveTo(pointFS2.get(0).x, -pointFS2.get(0).y);
                path.lineTo(pointFS2.get(1).x, -pointFS2.get(1).y);
                path.lineTo(pointFS3.get(1).x, -pointFS3.get(1).y);
                path.lineTo(pointFS3.get(0).x, -pointFS3.get(0).y);
                path.close();
                canvas.drawPath(path, drawLinePaint);
                drawLinePaint.setAlpha(255);
            }
        }
    }

    /**
     * Joins each dot to the next; a single dot draws no segment but can still show a handle.
     */
    private void drawBrokenLineInfo(Canvas canvas, DrawLineInfo dLI) {
        if (dLI.dots.size() > 1) {
            for (int i = 1; i < dLI.dots.size(); i++) {
                canvas.drawLine(getDotX(dLI.dots.get(i - 1)), -getDotY(dLI.dots.get(i - 1)), getDotX(dLI.dots.get(i)), -getDotY(dLI.dots.get(i)), drawLinePaint);
            }
        }

        if (selDrawLineInfo != null && dLI._id == selDrawLineInfo._id) {
            for (int i = 0; i < dLI.dots.size(); i++) {
                // Computed directly from the price, which is the same as -getDotY.
                float lineY = -dLI.dots.get(i).price * priceCellHeight;
                float lineX = getDotX(dLI.dots.get(i));

                if (dLI.isLock) {
                    drawDisabledDot(canvas, lineX, lineY);
                } else if (dLI.dots.get(i).isActive) {
                    drawEnableDot(canvas, lineX, lineY);
                } else {
                    drawNormalDot(canvas, lineX, lineY);
                }
            }
        }
    }

    /**
     * With exactly two dots, dashed lines mark both dot prices, and a solid line is drawn at each
     * selected proportion between them.
     */
    private void drawProportionLineInfo(Canvas canvas, DrawLineInfo dLI) {

        if (dLI.dots.size() == 2) {
            List<Float> allLineY = new ArrayList<>();
            List<String> proportions = new ArrayList<>();

            // These are already canvas y values in the price frame, so a proportion p lands at
            // lineY0 + p * (lineY1 - lineY0). Example: prices 20 and 30 at 10 px per unit give
            // -200 and -300, so p 0.5 gives -250, which is price 25.
            float lineY0 = -getDotY(dLI.dots.get(0));
            float lineY1 = -getDotY(dLI.dots.get(1));
            float disY = lineY1 - lineY0;

            // Labels are added only when textAt is nonzero, and text is drawn only for textAt 1 or
            // 2, so the label indices always match allLineY.
            boolean isShow = dLI.textAt != 0;

            for (int i = 0; i < dLI.proportions.size(); i++) {
                if (dLI.proportions.get(i).isSelected) {
                    float lineY = lineY0 + dLI.proportions.get(i).proportion * disY;
                    allLineY.add(lineY);
                    if (isShow) {
                        // Adding drawHeight + minValue * priceCellHeight moves the y back to
                        // content coordinates for getYValue. Example: -250 + 300 + 100 = 150,
                        // which reads as 25.00.
                        proportions.add(dLI.proportions.get(i).proportion + "  " + getYValue(lineY + drawHeight + minValue * priceCellHeight));
                    }
                }
            }

            // The default is the full content width, which is kept for any lineType other than 1
            // or 2.
            float lineXB = 0;
            float lineXE = drawWidth;

            // When the first dot is earlier, type 2 spans from dot 0 to dot 1 and type 1 runs from
            // dot 0 to the right edge.
            if (dLI.dots.get(0).time < dLI.dots.get(1).time) {
                switch (dLI.lineType) {
                    case 2:
                        lineXB = getDotX(dLI.dots.get(0));
                        lineXE = getDotX(dLI.dots.get(1));
                        break;
                    case 1:
                        lineXB = getDotX(dLI.dots.get(0));
                        lineXE = drawWidth;
                        break;
                }
            } else {
                // When the first dot is not earlier, type 2 spans from dot 1 to dot 0 and type 1
                // runs from the left edge to dot 0.
                switch (dLI.lineType) {
                    case 2:
                        lineXB = getDotX(dLI.dots.get(1));
                        lineXE = getDotX(dLI.dots.get(0));
                        break;
                    case 1:
                        lineXB = 0;
                        lineXE = getDotX(dLI.dots.get(0));
                        break;
                }
            }

            Path path = new Path();
            drawLinePaint.setStyle(Paint.Style.STROKE);
            // Dashed STROKE is used only for the two boundary lines and is reset before the solid
            // proportion lines and labels.
            drawLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

            path.reset();
            path.moveTo(lineXB, lineY0);
            path.lineTo(lineXE, lineY0);
            canvas.drawPath(path, drawLinePaint);

            path.reset();
            path.moveTo(lineXB, lineY1);
            path.lineTo(lineXE, lineY1);
            canvas.drawPath(path, drawLinePaint);

            drawLinePaint.setPathEffect(null);
            drawLinePaint.setStyle(Paint.Style.FILL);

            // textAt 1 puts each label at the left end of its line and 2 at the right end.
            for (int i = 0; i < allLineY.size(); i++) {
                canvas.drawLine(lineXB, allLineY.get(i), lineXE, allLineY.get(i), drawLinePaint);
                switch (dLI.textAt) {
                    case 1:
                        drawLinePaint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(proportions.get(i), lineXB, allLineY.get(i), drawLinePaint);
                        break;
                    case 2:
                        drawLinePaint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(proportions.get(i), lineXE, allLineY.get(i), drawLinePaint);
                        break;
                }
            }
        }

        // When this line is selected, a dashed guide joins the dots and each dot gets a handle.
        if (selDrawLineInfo != null && dLI._id == selDrawLineInfo._id) {
            Path path = new Path();
            path.reset();
            for (int i = 0; i < dLI.dots.size(); i++) {
                float lineY = -dLI.dots.get(i).price * priceCellHeight;
                float lineX = getDotX(dLI.dots.get(i));

                if (i == 0) path.moveTo(lineX, lineY);
                else path.lineTo(lineX, lineY);

                if (dLI.isLock) {
                    drawDisabledDot(canvas, lineX, lineY);
                } else if (dLI.dots.get(i).isActive) {
                    drawEnableDot(canvas, lineX, lineY);
                } else {
                    drawNormalDot(canvas, lineX, lineY);
                }
            }
            drawLinePaint.setStyle(Paint.Style.STROKE);
            drawLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
            canvas.drawPath(path, drawLinePaint);
            // The paint is returned to FILL with no effect, because other drawing, such as the
            // channel band, relies on that state.
            drawLinePaint.setPathEffect(null);
            drawLinePaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Upward-positive height of a dot's price; callers negate it to draw in the price frame.
     */
    private float getDotY(DrawLineInfo.LineDot dot) {
        return dot.price * priceCellHeight;
    }

    /**
     * The dot's time offset divided by timeWidth is handed to getXIndex as an x position, giving a
     * candle index; the result is then snapped to that candle's centre, so drawn dots always sit
     * on a candle.
     */
    private float getDotX(DrawLineInfo.LineDot dot) {
        return getXIndex((dot.time - klineTimeCellInfo.minTime) / klineTimeCellInfo.timeWidth) * klineCellInfo.cellWidth + klineCellInfo.cellCenter;
    }

    /**
     * A locked line's handle is a filled square; no handle is drawn while the view is disabled.
     */
    private void drawDisabledDot(Canvas canvas, float lineX, float lineY) {
        if (isEnabled()) {
            canvas.drawRect(lineX - lineDotRadius, lineY - lineDotRadius,
                    lineX + lineDotRadius, lineY + lineDotRadius, drawLinePaint);
        }
    }

    private void drawEnableDot(Canvas canvas, float lineX, float lineY) {
        if (isEnabled()) {
            canvas.drawCircle(lineX, lineY, lineDotRadius, drawLinePaint);
            // The halo is drawn at alpha 122 over the solid dot, then alpha goes back to 255 so
            // later lines are not faded.
            drawLinePaint.setAlpha(122);
            canvas.drawCircle(lineX, lineY, lineDotRadius2, drawLinePaint);
            drawLinePaint.setAlpha(255);
        }
    }

    /**
     * An inactive handle on an unlocked line is a single small circle.
     */
    private void drawNormalDot(Canvas canvas, float lineX, float lineY) {
        if (isEnabled()) {
            canvas.drawCircle(lineX, lineY, lineDotRadius, drawLinePaint);
        }
    }
}
