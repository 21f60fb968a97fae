/*
 * Reads a packed list of code and name pairs and gives each pair a sequential id from 0 in file
 * order. Each id is recorded both in a code-to-id map and in a StockInfo list.
 */
package com.dravonia.jkx.server.serverconfig;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.StockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeTableConfig extends ConfigBase {
	
	/*
	 * code - int value
	 */	
	public Map<String, Integer> codeTableMap;
	
	public List<StockInfo> allStockInfoList;
	
	@Override
	public boolean parseConfigData(byte[] configContent) {
		
		JkxInputStream jis = new JkxInputStream(configContent);
		codeTableMap = new HashMap<String, Integer>();
		allStockInfoList = new ArrayList<StockInfo>();
		int stockId = 0;
		Log.i("CodeTableConfig", "start");
		while(jis.available() > 0) {
			// The whole input is read as alternating code strings and GBK name strings. A code
			// that occurs twice appears twice in the list, but the map keeps only its later id.
			String stockCode = jis.readString();
			String stockName = jis.readGbkString();
			codeTableMap.put(stockCode, stockId);
			StockInfo stockInfo = new StockInfo();
			stockInfo.stockId = stockId;
			stockInfo.stockCode = stockCode;
			stockInfo.stockDisplayName = stockName;
			allStockInfoList.add(stockInfo);

			stockId++;
		}
		Log.i("CodeTableConfig", "end count=" + stockId);
		return true;
	}
}
