/*
 * Splits one candle cell of width cellWidth into tenths to give the left edge, right edge, centre
 * and radius used for drawing. The constructor's defaults equal initValue(10).
 */
package com.dravonia.jkx.main.kline.bean;

/**
 * 纵向类，保存k线比例尺信息
 */
public class KlineCellInfo {
    public float cellWidth = 10;
    public float cellLeft;
    public float cellRight;
    public float cellCenter;
    public float cellRadius;

    public KlineCellInfo() {
        cellLeft = 1;
        cellRight = 9;
        cellCenter = 5;
        cellRadius = 3;
    }

    /**
     * For example, a width of 20 gives left 2, right 18, centre 10 and radius 6.
     */
    public void initValue(float cellWidth) {
        this.cellWidth = cellWidth;
        cellLeft = this.cellWidth / 10;
        cellRight = 9 * (this.cellWidth / 10);
        cellCenter = this.cellWidth / 2;
        cellRadius = 3 * (this.cellWidth / 10);
    }
}
