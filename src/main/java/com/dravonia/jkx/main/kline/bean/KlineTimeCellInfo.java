/*
 * Builds a time axis from a list of k-line bars drawn across a given pixel width. It records the
 * first and last bar times and the milliseconds per pixel, then adds four time labels.
 */
package com.dravonia.jkx.main.kline.bean;

import com.dravonia.jkx.server.serverconfig.data.StockKLineData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * “时间比例尺”数据类
 */
public class KlineTimeCellInfo {
    public ArrayList<MarksInfo> timeMarks;  //时间标注
    public float timeWidth = 10;            //最左侧一个点到最右侧一个点时间总和除以宽度
    public long minTime;                    //最左侧时间点
    public long maxTime;                    //最右侧时间点

    /**
     * Takes the first and last bars as the ends of the range, so an empty list throws at get(0).
     */
    public void initValue(List<StockKLineData> klineLst, float width) {
        minTime = klineLst.get(0).dateTime;
        maxTime = klineLst.get(klineLst.size() - 1).dateTime;
        timeWidth = (maxTime - minTime) / width;
        // Labels sit at steps 1, 4, 7 and 10 of eleven equal divisions, both in pixels and in bar
        // index. For example, 22 bars over 1100 px give indexStep 2 and widthStep 100, so bars 2,
        // 8, 14 and 20 are labelled at x 100, 400, 700 and 1000.
        float widthStep = width / 11;
        float indexStep = klineLst.size() / 11.0f;

        timeMarks = new ArrayList<>();

        //在3天内显示小时和分钟，否则显示月份和日
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Three days is 259,200,000 ms, which still fits in an int.
        if ((maxTime - minTime) > (3 * 24 * 3600 * 1000)) {
            format = new SimpleDateFormat("MM/dd");
        }

        String text = format.format(new Date(klineLst.get((int) (1 * indexStep)).dateTime));
        timeMarks.add(new MarksInfo(1 * widthStep, text));
        text = format.format(new Date(klineLst.get((int) (4 * indexStep)).dateTime));
        timeMarks.add(new MarksInfo(4 * widthStep, text));
        text = format.format(new Date(klineLst.get((int) (7 * indexStep)).dateTime));
        timeMarks.add(new MarksInfo(7 * widthStep, text));
        text = format.format(new Date(klineLst.get((int) (10 * indexStep)).dateTime));
        timeMarks.add(new MarksInfo(10 * widthStep, text));
    }
}
