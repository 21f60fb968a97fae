/*
 * Parses one trading-day line of server seconds into session ranges in epoch ms, adds up their
 * whole minutes and records the day's first start and last end.
 */
package com.dravonia.jkx.server.serverconfig.data;

import com.dravonia.jkx.server.utils.JkxTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One trading day of the 3/7 list: "<trading day> <start1>-<end1> <start2>-<end2> ...", all in
 * server seconds (stubs/README.md). Times are kept in epoch ms, as JkxTimeUtils gives them.
 */
public class KlineTimeData {
    public long startTime;
    public long endTime;
    public long time;
    public int allTimeMinute;
    public List<KlineTimeItem> timeItems = new ArrayList<KlineTimeItem>();

    /**
     * Example: "100 3600-7200" gives one item from -25200000 to -21600000 ms (each value is
     * seconds times 1000 minus eight hours), so allTimeMinute is 60.
     */
    public static KlineTimeData parseFromString(String text) {
        KlineTimeData data = new KlineTimeData();
        String[] parts = text.trim().split(" +");
        data.time = JkxTimeUtils.changeTickTimeTimestamp(Integer.parseInt(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            String[] range = parts[i].split("-");
            KlineTimeItem item = new KlineTimeItem();
            item.startTime = JkxTimeUtils.changeTickTimeTimestamp(Integer.parseInt(range[0]));
            item.endTime = JkxTimeUtils.changeTickTimeTimestamp(Integer.parseInt(range[1]));
            data.timeItems.add(item);
            // Integer division drops any part minute of each range, so a 90-second range adds 1.
            data.allTimeMinute += (item.endTime - item.startTime) / 60000;
        }
        // A line with only the day leaves no items, and startTime and endTime stay 0.
        if (!data.timeItems.isEmpty()) {
            data.startTime = data.timeItems.get(0).startTime;
            data.endTime = data.timeItems.get(data.timeItems.size() - 1).endTime;
        }
        return data;
    }
}
