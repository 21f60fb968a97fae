/*
 * Holds one user-drawn chart line: the stock and period it belongs to, its display settings, its
 * anchor dots and, for style 4, a list of proportions. createNewInstance fills a fresh instance
 * from SPUtil shared settings. copy makes an independent instance with new dot and proportion
 * objects.
 */
package com.dravonia.jkx.main.kline.bean;

import com.dravonia.jkx.utils.SPUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 保存画线信息的类
 */
public class DrawLineInfo {
    //商品id
    public String stockId;
    //k线周期，保存画线的时候图表属性
    public int period;
    //线段种类，直线／线段
    public int lineType;
    //线段颜色
    public int lineColor;
    //线段粗细
    public int lineStroke;
    //标注内容
    public int textAt;
    //画线上的点，也用作保存线段的起点和终点
    public CopyOnWriteArrayList<LineDot> dots;
    //不同比例，仅仅用在“绘制比例线”上，参考线段上使用textAt变量
    public ArrayList<LineProportion> proportions;

    public boolean isLock;               //是否锁定
    /**
     * Defaults to -1; copy carries the id over, so an original and its copy share it.
     */
    public int _id = -1;                 //数据库id
    public int lineStyle = -1;           //线段风格

    /**
     * 通过此工厂方法新建“画线信息”，保证数据有效
     *
     * @param lineStyle 线段风格
     */
    public static DrawLineInfo createNewInstance(String stockId, int lineStyle) {
        DrawLineInfo info = new DrawLineInfo();
        info.stockId = stockId;
        info.lineStyle = lineStyle;
        //获取共享配置里的k线周期
        info.period = SPUtil.getInt("common_kline_period", 9);
        //以下画线属性都从共享配置读取
        info.lineType = SPUtil.getInt("common_draw_line_type", 0);
        info.lineColor = SPUtil.getInt("common_draw_line_color", 0);
        info.lineStroke = SPUtil.getInt("common_draw_line_stroke", 0);
        info.textAt = SPUtil.getInt("common_draw_line_textat", 0);

        info.dots = new CopyOnWriteArrayList<>();

        //如果是画比例线，需要初始化固定内容，使用共享配置保存的比例
        String proportions = SPUtil.getString("common_draw_line_proportion", "1.191,1.382,1.500,1.618,1.809");
        // After this method proportions is never null, but it stays empty unless lineStyle is 4.
        info.proportions = new ArrayList<>();
        if (lineStyle == 4) {
            String[] proportionsValue = proportions.split(",");
            // Reads exactly the first five comma-separated values of the stored string.
            for (int i = 0; i < 5; i++) {
                LineProportion proportion = new LineProportion();
                // Rounded to three decimals: a float's text such as "1.1110001" has more.
                float value = new BigDecimal(proportionsValue[i]).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
                // A value above 1 is stored as selected with 1 subtracted, so "1.191" gives
                // isSelected true and proportion 0.191. A value of 1 or less, such as "0.5", is
                // stored unchanged and unselected.
                proportion.isSelected = (value > 1);
                if (proportion.isSelected) {
                    // Subtracting on the BigDecimal before converting keeps the result exact to
                    // three decimals, instead of carrying float error from value - 1.
                    proportion.proportion = new BigDecimal(proportionsValue[i]).setScale(3, BigDecimal.ROUND_HALF_UP).subtract(BigDecimal.ONE).floatValue();
                } else {
                    proportion.proportion = value;
                }
                info.proportions.add(proportion);
            }
        }

        return info;
    }

    /**
     * 复制画线信息
     */
    public DrawLineInfo copy() {
        DrawLineInfo info = new DrawLineInfo();
        info._id = this._id;
        info.stockId = this.stockId;
        info.lineStyle = this.lineStyle;
        info.period = this.period;
        info.lineType = this.lineType;
        info.lineColor = this.lineColor;
        info.lineStroke = this.lineStroke;
        info.textAt = this.textAt;
        info.isLock = this.isLock;

        info.dots = new CopyOnWriteArrayList<>();
        // Only time and price are copied, so each new dot starts with isActive false. Both source
        // lists must be non-null, as createNewInstance leaves them.
        for (int i = 0; i < this.dots.size(); i++) {
            LineDot dot = new LineDot(this.dots.get(i).time, this.dots.get(i).price);
            info.dots.add(dot);
        }
        info.proportions = new ArrayList<>();
        for (int i = 0; i < this.proportions.size(); i++) {
            LineProportion proportion = new LineProportion(this.proportions.get(i).isSelected, this.proportions.get(i).proportion);
            info.proportions.add(proportion);
        }

        return info;
    }

    /**
     * “点”类，保存时间和价格信息
     */
    public static class LineDot {
        public long time;                 //时间
        public float price;               //价格
        public boolean isActive;          //是否在高亮

        public LineDot() {
        }

        public LineDot(long time, float price) {
            this.time = time;
            this.price = price;
        }

        public LineDot(long time, float price, boolean isActive) {
            this.time = time;
            this.price = price;
            this.isActive = isActive;
        }
    }

    /**
     * One ratio entry; when isSelected is true, the stored proportion is the ratio minus one.
     */
    public static class LineProportion {
        public boolean isSelected;
        public float proportion;

        public LineProportion() {
        }

        public LineProportion(boolean isSelected, float proportion) {
            this.isSelected = isSelected;
            this.proportion = proportion;
        }

        @Override
        public String toString() {
            // Reverses the storage rule in createNewInstance: a selected 0.191 prints about 1.191,
            // and the float sum may show extra digits. An unselected entry prints its proportion
            // as is.
            return String.valueOf(isSelected ? 1 + proportion : proportion);
        }
    }
}
