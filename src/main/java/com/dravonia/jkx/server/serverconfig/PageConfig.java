package com.dravonia.jkx.server.serverconfig;

import com.dravonia.jkx.server.JkxInputStream;

import java.util.ArrayList;
import java.util.List;

public class PageConfig extends ConfigBase {

	public List<String> stockCodeList;
	
	//Page code
	public String titleCode;
	//page description
	public String pageDescription;
	
	@Override
	public boolean parseConfigData(byte[] configContent) {
		JkxInputStream jis = new JkxInputStream(configContent);
		List<JkxInputStream> stockCodes = jis.splitLines();
		stockCodeList = new ArrayList<String>();
		// Unlike the other line-based configs, this loop does not skip empty lines. An empty line
		// after the second still adds whatever readGbkString returns for it.
		for(int i = 0; i < stockCodes.size(); i++) {
			JkxInputStream jkxIs = stockCodes.get(i);
			if(i == 0) {
				//title code
				titleCode = jkxIs.readString();
			} else if(i == 1) {
				//description
				pageDescription = jkxIs.readGbkString();
			} else {
				String stockCode = jkxIs.readGbkString();
				stockCodeList.add(stockCode);
			}
		}
		return true;
	}	
}
