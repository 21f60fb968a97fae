/*
 * Reads alert records from a server reply and groups them by stock. parseAlert reads one GBK
 * string, splits it on ";" into records and each record on "," into five fields.
 * parseStockAlertInfos and parseStockAlertInfo then put each record into one of four slots of a
 * StockAlertInfo, chosen by the type code "1" to "4". A record with any other type code still
 * creates or matches its stock entry but fills no slot.
 */
package com.dravonia.jkx.server.x0b;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.AlertInfo;
import com.dravonia.jkx.server.serverconfig.data.StockAlertInfo;

import java.util.ArrayList;
import java.util.List;

public class AlertParser {

    public static List<AlertInfo> parseAlert(JkxInputStream bufIn)
    {
        List<AlertInfo> list = new ArrayList<>();
        String[] listData = bufIn.readGbkString().split(";");
        for(int nLoop=0 ; nLoop<listData.length ; nLoop++)
        {
            String[] array = listData[nLoop].split(",");
            // Records with any other field count are skipped. Java's split drops trailing empty
            // strings, so "600000,Name,1,10.5," gives four fields and is skipped. An empty reply
            // splits into one empty record, which is skipped too.
            if (array.length==5)
            {
                AlertInfo item = new AlertInfo();
                item.stockId = array[0];
                item.stockName = array[1];
                item.type = array[2];
                item.value = array[3];
                item.state = array[4];
                list.add(item);
            }
        }
        return list;
    }

    public static List<StockAlertInfo> parseStockAlertInfos(List<AlertInfo> rawData)
    {
        List<StockAlertInfo> list = new ArrayList<>();

        // Builds one entry per distinct stockId, in the order each id first appears. The inner
        // loop is a linear search, so the cost grows with the square of the record count.
        for(int i=0 ; i<rawData.size() ; i++)
        {
            boolean present = false;
            for(int j=0 ; j<list.size() ; j++)
            {
                if (list.get(j).stockId.equals(rawData.get(i).stockId))
                {
                    present = true;
                    // A later record with the same stock and type replaces the earlier one in that
                    // slot, so the last one wins.
                    switch(rawData.get(i).type)
                    {
                        case "1":
                            list.get(j).priceTop = rawData.get(i);
                            break;
                        case "2":
                            list.get(j).priceBottom = rawData.get(i);
                            break;
                        case "3":
                            list.get(j).volumeTop = rawData.get(i);
                            break;
                        case "4":
                            list.get(j).openTop = rawData.get(i);
                            break;
                    }
                    // Ids in the list are unique, so at most one entry can match and the search
                    // can stop here.
                    break;
                }
            }

            // The entry takes its stockName from the first record seen for that id.
            if (present == false)
            {
                StockAlertInfo item = new StockAlertInfo();
                item.stockId = rawData.get(i).stockId;
                item.stockName = rawData.get(i).stockName;
                switch(rawData.get(i).type)
                {
                    case "1":
                        item.priceTop = rawData.get(i);
                        break;
                    case "2":
                        item.priceBottom = rawData.get(i);
                        break;
                    case "3":
                        item.volumeTop = rawData.get(i);
                        break;
                    case "4":
                        item.openTop = rawData.get(i);
                        break;
                }

                list.add(item);
            }
        }

        return list;
    }

    /**
     * Returns an entry even when no record matches: stockId is set, stockName is never set, and
     * the slots stay as constructed. Among matching records, the last one of each type wins.
     */
    public static StockAlertInfo parseStockAlertInfo(String stockId, List<AlertInfo> rawData)
    {
        StockAlertInfo item = new StockAlertInfo();
        item.stockId = stockId;

        for(int i=0 ; i<rawData.size() ; i++)
        {
            if (rawData.get(i).stockId.equals(stockId))
            {
                switch(rawData.get(i).type)
                {
                    case "1":
                        item.priceTop = rawData.get(i);
                        break;
                    case "2":
                        item.priceBottom = rawData.get(i);
                        break;
                    case "3":
                        item.volumeTop = rawData.get(i);
                        break;
                    case "4":
                        item.openTop = rawData.get(i);
                        break;
                }
            }
        }
        return item;
    }
}
