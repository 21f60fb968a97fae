/*
 * Holds one axis label: the position where it is drawn and its text.
 */
package com.dravonia.jkx.main.kline.bean;

public class MarksInfo {
    public float markAt;        //标注位置
    public String markStr;      //标注内容

    public MarksInfo(float markAt, String markStr) {
        this.markAt = markAt;
        this.markStr = markStr;
    }
}
