/*
 * Sends a type 3, content 3 session request followed by one string of the codes in stockCodeList
 * joined by commas. On an OK reply it passes itself to onRealTimeQuoteClosed. The caller must set
 * stockCodeList before the request is generated, and the reply is not read.
 */
package com.dravonia.jkx.server.x03;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

import java.util.List;

public class CloseRealTimeQuoteRequest extends SessionRequestBase {

	/**
	 * This must be non-null when generateRequest runs. An empty list writes an empty string.
	 */
	public List<String> stockCodeList;
	
	public CloseRealTimeQuoteRequest(CloseRealTimeQuoteRequestListener l) {
		super(l);
	}
	
	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
		
		// Commas go only between codes, so ["A", "B", "C"] becomes "A,B,C" with no trailing comma,
		// and a one-item list writes just that code.
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<stockCodeList.size(); i++) {
			sb.append(stockCodeList.get(i));
			if (i != stockCodeList.size()-1) {
				sb.append(",");
			}
		}
		
		out.writeString(sb.toString());
	}

	@Override
	public void handleResponseOK() {
		CloseRealTimeQuoteRequestListener l = (CloseRealTimeQuoteRequestListener)getRequestListener();
		if (l != null) {
			l.onRealTimeQuoteClosed(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		return 3;
	}

	@Override
	public byte getTypeId() {
		return 3;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface CloseRealTimeQuoteRequestListener extends RequestBase.OnRequestListener {
		public void onRealTimeQuoteClosed(CloseRealTimeQuoteRequest req);
	}

}
