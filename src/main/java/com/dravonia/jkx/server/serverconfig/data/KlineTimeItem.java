/*
 * One session range of a trading day, with start and end in epoch ms.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class KlineTimeItem {
    public long startTime;
    public long endTime;
}
