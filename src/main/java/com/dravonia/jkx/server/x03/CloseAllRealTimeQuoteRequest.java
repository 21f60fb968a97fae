/*
 * Sends a type 3, content 5 session request that carries no codes, unlike the type 3, content 3
 * close request, which names each code. On an OK reply it notifies onRealTimeQuoteAllClosed with
 * itself. The reply is not parsed.
 */
package com.dravonia.jkx.server.x03;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class CloseAllRealTimeQuoteRequest extends SessionRequestBase {

	
	public CloseAllRealTimeQuoteRequest(CloseAllRealTimeQuoteRequestListener l) {
		super(l);
	}
	
	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
	}

	@Override
	public void handleResponseOK() {
		// A null listener means the OK reply is dropped without a callback.
		CloseAllRealTimeQuoteRequestListener l = (CloseAllRealTimeQuoteRequestListener)getRequestListener();
		if (l != null) {
			l.onRealTimeQuoteAllClosed(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		return 5;
	}

	@Override
	public byte getTypeId() {
		return 3;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface CloseAllRealTimeQuoteRequestListener extends RequestBase.OnRequestListener {
		public void onRealTimeQuoteAllClosed(CloseAllRealTimeQuoteRequest req);
	}

}
