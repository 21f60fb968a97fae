/*
 * Draws a single row of indicator labels and values for one selected candle of a K-line series.
 * The titleType XML attribute fixes which group the view shows: price trend, trading or swing
 * oscillators. The indicator chosen within that group is read from shared preferences at
 * construction and again in onIndicatorChange(). initData() snapshots the data and clamps the
 * selection, setDataIndex() moves it, and onDraw() lays the texts out in equal columns of width
 * getWidth() / mColumnCount; initData() must run before setDataIndex(), which reads the list's
 * size.
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.KlineCellInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.bean.KlineTimeCellInfo;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.SPUtil;
import com.dravonia.jkx.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KLineTitleView extends View {

    /**
     * Values of the titleType attribute; each one selects one of the three draw methods in
     * onDraw().
     */
    public static final int VIEW_TYPE_KLINE = 0x0;
    public static final int VIEW_TYPE_TRADING = 0x1;
    public static final int VIEW_TYPE_SWING = 0x2;

    private Paint mPaint;

    /**
     * Null until initData() runs; onDraw() draws nothing while it is null or empty.
     */
    protected CopyOnWriteArrayList<StockKLineData> kLineDataList;
    protected KlineTimeCellInfo klineTimeCellInfo;
    protected KlineMaxMinInfo klineMaxMinInfo;
    protected KlineCellInfo klineCellInfo;

    private int mStyleIndicator = 0;
    /**
     * Indicator indices taken from the preferences and matched against the cases of the
     * corresponding draw method; a value with no matching case draws nothing for that view.
     * mSwingIndicator 8 also decides the column count.
     */
    private int mTrendIndicator = 0;
    private int mSwingIndicator = 0;
    private int mTradingIndicator = 0;

    /**
     * Stays -1 when there are no attrs or the attribute is absent; -1 matches no case, so the view
     * then draws nothing and keeps four columns.
     */
    private int mViewType = -1;
    /**
     * Height of one text row in pixels, used both as the measured height and as the baseline
     * offset in onDraw().
     */
    private float mTextHeight;
    /**
     * -1 means no selection yet; initData() and setDataIndex() turn it into the index of the last
     * entry.
     */
    private int mDataIndex = -1;
    /**
     * In dp, converted to pixels once in init(); changing it afterwards does not affect the paint.
     */
    protected int textSize = 12;
    /**
     * Column width in pixels; 0 means it is computed from the current width on the next draw.
     */
    private float mScaleplat = 0;
    private float mColumnCount = 4;
    /**
     * Number of text rows; the measured height is mTextHeight times this.
     */
    private float mRow = 1;

    public KLineTitleView(Context context) {
        super(context);
        init(context, null);
    }

    public KLineTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KLineTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.KLineTitleView);
            mViewType = attrArray.getInt(R.styleable.KLineTitleView_titleType, -1);
            attrArray.recycle();
        }

        // Preferences are read before initDataCount(), which depends on mSwingIndicator as well as
        // on mViewType.
        mStyleIndicator = SPUtil.getInt("common_style_indicator", 0);
        mTrendIndicator = SPUtil.getInt("common_trend_indicator", 0);
        mTradingIndicator = SPUtil.getInt("common_trading_indicator", 0);
        mSwingIndicator = SPUtil.getInt("common_swing_indicator", 0);

        initDataCount();

        // 初始化文本画笔
        mPaint = new Paint();
        mPaint.setTextSize(Utils.dpToPx(textSize));

        Rect bounds = new Rect();
        // Row height is measured from two digits rather than from font metrics, and 10 px of
        // spacing is added. For example, a digit height of 20 px gives an mTextHeight of 30.
        mPaint.getTextBounds("88", 0, 2, bounds);
        mTextHeight = bounds.height() + 10;
    }

    private void initDataCount() {
        // Reset to 4 on every call, so switching from DMI to another swing indicator returns to
        // four columns; only the swing view with DMI gets five.
        mColumnCount = 4;
        switch (mViewType) {
            case VIEW_TYPE_KLINE:
                break;
            case VIEW_TYPE_TRADING:
                break;
            case VIEW_TYPE_SWING:
                // DMI shows five values
                if (mSwingIndicator == 8) {
                    // DMI draws a fifth value in column 4. For example, a width of 1000 gives
                    // columns of 250 with four columns and 200 with five, so ADXR starts at 800
                    // instead of at the right edge.
                    mColumnCount = 5;
                }
                break;
        }
    }

    /**
     * Called after the indicator preferences change: it rereads all four, recomputes the column
     * count and zeroes mScaleplat so the next onDraw() divides the width by the new count. Only
     * the content is invalidated; the measured height depends on mTextHeight and mRow alone, which
     * do not change here.
     */
    public void onIndicatorChange() {
        mStyleIndicator = SPUtil.getInt("common_style_indicator", 0);
        mTrendIndicator = SPUtil.getInt("common_trend_indicator", 0);
        mTradingIndicator = SPUtil.getInt("common_trading_indicator", 0);
        mSwingIndicator = SPUtil.getInt("common_swing_indicator", 0);
        mScaleplat = 0;
        initDataCount();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given width whatever the spec mode, while the height ignores the spec and is
        // always one text row. For example, an mTextHeight of 30 and an mRow of 1 give a height of
        // 30 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (mTextHeight * mRow);

        setMeasuredDimension(width, height);
    }

    //设置滑动位置数据索引
    public void setDataIndex(int dataIndex) {
        // Clamps the index into the list: -1 or any index past the end selects the last entry, and
        // other negatives select the first. With 50 entries, 60 becomes 49, -1 becomes 49, -5
        // becomes 0 and 10 stays 10. With an empty list this stores -1, but onDraw() returns
        // before using it.
        if (dataIndex == -1 || dataIndex > kLineDataList.size() - 1) {
            this.mDataIndex = kLineDataList.size() - 1;
        } else if (dataIndex < 0) {
            this.mDataIndex = 0;
        } else {
            this.mDataIndex = dataIndex;
        }

        invalidate();
    }

    public void initData(List<StockKLineData> datas, KlineCellInfo klineCellInfo, KlineMaxMinInfo klineMaxMinInfo, KlineTimeCellInfo klineTimeCellInfo) {
        // The entries are copied into a new list, so later changes to the caller's list do not
        // affect drawing; null leaves it empty.
        kLineDataList = new CopyOnWriteArrayList<>();
        if (datas != null) kLineDataList.addAll(datas);
        // The three info objects are stored as passed, even when datas is null.
        this.klineCellInfo = klineCellInfo;
        this.klineMaxMinInfo = klineMaxMinInfo;
        this.klineTimeCellInfo = klineTimeCellInfo;

        // With null data the list stays empty, and the method returns without clamping the index
        // or invalidating.
        if (datas == null) return;

        // Keeps an existing selection when it still fits the new data. For example, with 50
        // entries an index of 10 stays 10, while 60 becomes 49 and -1 (no selection) becomes the
        // last entry.
        if (mDataIndex == -1 || mDataIndex > kLineDataList.size() - 1) {
            mDataIndex = kLineDataList.size() - 1;
        }

        invalidate();
    }

    private void initScaleplate() {
        // Float division, so columns need not be whole pixels; this runs from onDraw(), after
        // layout has given the view its width.
        mScaleplat = getWidth() / mColumnCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (kLineDataList == null || kLineDataList.size() == 0) return;

        // Computed lazily because getWidth() is only known after layout; onIndicatorChange()
        // resets it to force a recompute with the new column count.
        if (mScaleplat == 0) {
            initScaleplate();
        }

        canvas.save();
        // The draw calls use y = 0 as the text baseline; shifting down by one row height makes the
        // text sit inside the row instead of above its top edge.
        canvas.translate(0, mTextHeight);
        switch (mViewType) {
            case VIEW_TYPE_KLINE:
                drawKlineData(canvas);
                break;
            case VIEW_TYPE_TRADING:
                drawTradingData(canvas);
                break;
            case VIEW_TYPE_SWING:
                drawSwingData(canvas);
                break;
        }
        canvas.restore();
    }

    /**
     * Trend indicator 0 shows MA5, MA10 and MA20, 1 shows SAR, and 2 shows the BOLL label and its
     * three bands. Each text starts at x = column × mScaleplat, and values are formatted to two
     * decimals using the default locale.
     */
    private void drawKlineData(Canvas canvas) {
        switch (mTrendIndicator) {
            case 0:
                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("MA5:" + String.format("%.2f", kLineDataList.get(mDataIndex).ma5), 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("MA10:" + String.format("%.2f", kLineDataList.get(mDataIndex).ma10), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("MA20:" + String.format("%.2f", kLineDataList.get(mDataIndex).ma20), mScaleplat * 2, 0, mPaint);
                break;
            case 1:
                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("SAR:" + String.format("%.2f", kLineDataList.get(mDataIndex).sar), 0, 0, mPaint);
                break;
            case 2:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("BOLL(20,20,2):", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("MID:" + String.format("%.2f", kLineDataList.get(mDataIndex).bollMB), 1 * mScaleplat, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("TOP:" + String.format("%.2f", kLineDataList.get(mDataIndex).bollUP), 2 * mScaleplat, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("BOTTOM:" + String.format("%.2f", kLineDataList.get(mDataIndex).bollDN), 3 * mScaleplat, 0, mPaint);
                break;
        }
    }

    /**
     * Indicator 0 shows the VOL label, the volume and its MA10, and 1 shows VR. These values are
     * appended with Java's default string conversion rather than the two-decimal format used by
     * the other groups.
     */
    private void drawTradingData(Canvas canvas) {
        switch (mTradingIndicator) {
            case 0:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("VOL", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("VOL:" + kLineDataList.get(mDataIndex).volume, mScaleplat * 1, 0, mPaint);
                canvas.drawText("MA10:" + kLineDataList.get(mDataIndex).volMa10, mScaleplat * 2, 0, mPaint);
                break;
            case 1:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("VR(26)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("VR:" + kLineDataList.get(mDataIndex).vr, mScaleplat * 1, 0, mPaint);
                break;
        }
    }

    /**
     * Swing indicators 0 to 11 each draw a title in column 0 and their values in columns 1 to 4.
     * The column comes from the mScaleplat multiplier, not from the order of the calls, which is
     * why DEA is drawn before DIFF yet appears to its right. The paint color carries over between
     * calls, so a value drawn without its own setColor uses the last color set, as DEA takes the
     * title's yellow.
     */
    private void drawSwingData(Canvas canvas) {
        switch (mSwingIndicator) {
            case 0:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("MACD(12,26,9)", 0, 0, mPaint);
                canvas.drawText("DEA:" + String.format("%.2f",kLineDataList.get(mDataIndex).dea), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("DIFF:" + String.format("%.2f",kLineDataList.get(mDataIndex).diff), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("STICK:" + String.format("%.2f", kLineDataList.get(mDataIndex).stick), mScaleplat * 3, 0, mPaint);
                break;
            case 1:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("KDJ(9,3,3)", 0, 0, mPaint);
                canvas.drawText("D:" + String.format("%.2f",kLineDataList.get(mDataIndex).kdjD), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("K:" + String.format("%.2f",kLineDataList.get(mDataIndex).kdjK), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("J:" + String.format("%.2f",kLineDataList.get(mDataIndex).kdjJ), mScaleplat * 3, 0, mPaint);
                break;
            case 2:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("RSI(7,14)", 0, 0, mPaint);
                canvas.drawText("RSI7:" + String.format("%.2f", kLineDataList.get(mDataIndex).rsi7), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("RSI14:" + String.format("%.2f", kLineDataList.get(mDataIndex).rsi14), mScaleplat * 1, 0, mPaint);
                break;
            case 3:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("WR(14)", 0, 0, mPaint);
                canvas.drawText("WR:" + String.format("%.2f", kLineDataList.get(mDataIndex).wr), mScaleplat * 1, 0, mPaint);
                break;
            case 4:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("BIAS(6,12,24)", 0, 0, mPaint);
                canvas.drawText("BIAS12:" + String.format("%.2f", kLineDataList.get(mDataIndex).bias12), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("BIAS6:" + String.format("%.2f", kLineDataList.get(mDataIndex).bias6), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("BIAS24:" + String.format("%.2f", kLineDataList.get(mDataIndex).bias24), mScaleplat * 3, 0, mPaint);
                break;
            case 5:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("MTM(6,6)", 0, 0, mPaint);
                canvas.drawText("MTMMA:" + String.format("%.2f", kLineDataList.get(mDataIndex).mtmma), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("MTM:" + String.format("%.2f", kLineDataList.get(mDataIndex).mtm), mScaleplat * 1, 0, mPaint);
                break;
            case 6:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ADTM(23,8)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("ADTM:" + String.format("%.2f", kLineDataList.get(mDataIndex).adtm), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ADTMMA:" + String.format("%.2f", kLineDataList.get(mDataIndex).adtmma), mScaleplat * 2, 0, mPaint);
                break;
            case 7:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ATR(26)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("TR:" + String.format("%.2f", kLineDataList.get(mDataIndex).tr), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ATR:" + String.format("%.2f", kLineDataList.get(mDataIndex).atr), mScaleplat * 2, 0, mPaint);
                break;
            case 8:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("DMI(14,6)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("PDI:" + String.format("%.2f", kLineDataList.get(mDataIndex).pdi), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("MDI:" + String.format("%.2f", kLineDataList.get(mDataIndex).mdi), mScaleplat * 2, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLinePurple));
                canvas.drawText("ADX:" + String.format("%.2f", kLineDataList.get(mDataIndex).adx), mScaleplat * 3, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorTxtGreen));
                // Column 4 lies inside the view only because initDataCount() sets five columns for
                // this indicator.
                canvas.drawText("ADXR:" + String.format("%.2f", kLineDataList.get(mDataIndex).adxr), mScaleplat * 4, 0, mPaint);
                break;
            case 9:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("CCI(14)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("CCI:" + String.format("%.2f", kLineDataList.get(mDataIndex).cci), mScaleplat * 1, 0, mPaint);
                break;
            case 10:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("PSY(12,6)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("PSY:" + String.format("%.2f", kLineDataList.get(mDataIndex).psy), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("PSYMA:" + String.format("%.2f", kLineDataList.get(mDataIndex).psyma), mScaleplat * 2, 0, mPaint);
                break;
            case 11:
                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ROC(24,20)", 0, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineWhite));
                canvas.drawText("ROC:" + String.format("%.2f", kLineDataList.get(mDataIndex).roc), mScaleplat * 1, 0, mPaint);

                mPaint.setColor(getResources().getColor(R.color.colorKLineYellow));
                canvas.drawText("ROCMA:" + String.format("%.2f", kLineDataList.get(mDataIndex).rocma), mScaleplat * 2, 0, mPaint);
                break;
        }
    }
}
