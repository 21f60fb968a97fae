/*
 * Sends a two-byte session request, type 2 then content 12, with no payload, and on an OK reply
 * passes itself to onQuoteNotifyClosed. Nothing is read from the reply, so parsing cannot fail.
 */
package com.dravonia.jkx.server.x02;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class CloseQuoteNotifyRequest extends SessionRequestBase {


	public CloseQuoteNotifyRequest(CloseQuoteNotifyRequestListener l) {
		super(l);
	}

	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
	}

	@Override
	public void handleResponseOK() {
		// The cast holds for the listener given to the constructor, which takes only this
		// interface. With a null listener the OK reply is ignored.
		CloseQuoteNotifyRequestListener l = (CloseQuoteNotifyRequestListener)getRequestListener();
		if (l != null) {
			l.onQuoteNotifyClosed(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		return 12;
	}

	@Override
	public byte getTypeId() {
		return 2;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface CloseQuoteNotifyRequestListener extends RequestBase.OnRequestListener {
		public void onQuoteNotifyClosed(CloseQuoteNotifyRequest req);
	}

}
