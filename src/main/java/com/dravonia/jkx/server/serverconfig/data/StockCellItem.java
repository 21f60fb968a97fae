/*
 * Serializable holder for one quote cell: its id, text and a millisecond time.
 */
package com.dravonia.jkx.server.serverconfig.data;

import java.io.Serializable;

public class StockCellItem implements Serializable {
    public int cellId;
    public String cellContent;
    public long timeMillis;
}
