/*
 * Abstract base for K-line indicator views. Each constructor runs init to build four paints and
 * measure the text row height. initData then stores the shared bar list and cell, max/min and time
 * info. If the list is non-null, it sizes the indicator stroke and calls the subclass hook
 * initData().
 */
package com.dravonia.jkx.main.kline.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dravonia.jkx.R;
import com.dravonia.jkx.main.kline.bean.KlineCellInfo;
import com.dravonia.jkx.main.kline.bean.KlineMaxMinInfo;
import com.dravonia.jkx.main.kline.bean.KlineTimeCellInfo;
import com.dravonia.jkx.main.kline.viewer.IndicatorViewer;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.utils.Utils;

import java.util.List;

/**
 * 描述：Kline指标 base view
 */
public abstract class BaseIndicatorView extends View implements IndicatorViewer {

    protected Context context;
    // 线宽
    protected static final int lineWidth = 2;
    // 背景线宽
    protected static final int bgLineWidth = 1;

    protected Paint bgPaint;//网格背景画笔
    protected Paint cellPaint;//指标画笔
    protected Paint linePaint;//边线画笔
    protected Paint textPaint;//文本画笔

    protected int textSize = 14; //文本字体
    protected float textHeight; //文本高度

    protected List<StockKLineData> kLineDataList;//k线数据
    protected KlineCellInfo klineCellInfo;//k线单元格信息
    protected KlineTimeCellInfo klineTimeCellInfo;//k线时间单元格信息
    protected KlineMaxMinInfo klineMaxMinInfo; //k线最大最小值

    // 构造初始化
    public BaseIndicatorView(Context context) {
        super(context);
        init(context);
    }

    // 构造初始化
    public BaseIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 构造初始化
    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        //网格背景
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgLineWidth);
        bgPaint.setColor(getResources().getColor(R.color.colorKLineGridBg));
        //边线
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        //指标
        cellPaint = new Paint();
        cellPaint.setStrokeWidth(lineWidth);
        //字体
        textPaint = new Paint();
        textPaint.setTextSize(Utils.dpToPx(textSize));
        Rect rect = new Rect();
        textPaint.getTextBounds("88", 0, 2, rect);
        // Row height is the pixel height of the "88" glyph bounds at the scaled text size plus 10
        // px of padding.
        textHeight = rect.height() + 10;
    }

    @Override
    public void initData(List<StockKLineData> kLineDataList, KlineCellInfo klineCellInfo, KlineMaxMinInfo klineMaxMinInfo, KlineTimeCellInfo klineTimeCellInfo) {
        this.kLineDataList = kLineDataList;
        this.klineCellInfo = klineCellInfo;
        this.klineMaxMinInfo = klineMaxMinInfo;
        this.klineTimeCellInfo = klineTimeCellInfo;
        // A null list still overwrites all four fields, so earlier data is dropped. Stroke sizing
        // and the subclass hook are skipped.
        if (kLineDataList == null) {
            return;
        }
        // The stroke width is set before the subclass hook so that the hook sees the final
        // cellPaint width.
        initCellPaint();
        initData();
    }

    /**
     * 设置画笔宽度
     */
    protected void initCellPaint() {
        float mLineWidth = 2;
        // With more than 50 bars, klineCellInfo must be non-null, since its cellWidth is read.
        if (kLineDataList != null && kLineDataList.size() > 50) {
            // Stroke is a fifth of the cell width, clamped to the range 1 to 2. For example,
            // cellWidth 7.5 gives 1.5, 20 gives 4 (clamped to 2), and 3 gives 0.6 (raised to 1).
            mLineWidth = klineCellInfo.cellWidth / 5.0F;
            mLineWidth = mLineWidth < 1 ? 1 : mLineWidth > 2 ? 2 : mLineWidth;
        }
        cellPaint.setStrokeWidth(mLineWidth);
    }

    /**
     * 初始化各单元格信息部分
     */
    protected abstract void initData();
}
