/*
 * Subscribes to quotes for a list of codes. generateRequest writes type 3, content 1 and the codes
 * in reqStockCodeList joined by commas. parseResponseData decompresses the remaining reply bytes
 * and turns them into StockQuoteItem objects through StockQuoteItemParser. handleResponseOK then
 * gives the request to onRealTimeQuoteOpened, and the listener reads repStockQuoteItemList from
 * it.
 */
package com.dravonia.jkx.server.x03;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;

import java.util.ArrayList;
import java.util.List;

public class OpenRealTimeQuoteRequest extends SessionRequestBase {

	/**
	 * The caller sets this before sending, and it must be non-null. For example, two codes "A" and
	 * "B" go out as "A,B".
	 */
	public ArrayList<String> reqStockCodeList;
	
	
	/**
	 * parseResponseData fills this, so it stays null until a reply has been parsed.
	 */
	public List<StockQuoteItem> repStockQuoteItemList;
	
	public OpenRealTimeQuoteRequest(OpenRealTimeQuoteRequestListener l) {
		super(l);
	}
	
	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());
		
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<reqStockCodeList.size(); i++) {
			sb.append(reqStockCodeList.get(i));
			if (i != reqStockCodeList.size()-1) {
				sb.append(",");
			}
		}
		
		out.writeString(sb.toString());
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		// Each parse replaces the list instead of adding to it, so a later reply overwrites an
		// earlier one.
		this.repStockQuoteItemList = StockQuoteItemParser.parseStockQuoteItemZipped(in);
		return true;
	}
	
	@Override
	public void handleResponseOK() {
		OpenRealTimeQuoteRequestListener l = (OpenRealTimeQuoteRequestListener)getRequestListener();
		if (l != null) {
			l.onRealTimeQuoteOpened(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		return 1;
	}

	@Override
	public byte getTypeId() {
		return 3;
	}
	
	public interface OpenRealTimeQuoteRequestListener extends RequestBase.OnRequestListener {
		public void onRealTimeQuoteOpened(OpenRealTimeQuoteRequest req);
	}

}
