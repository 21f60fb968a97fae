/*
 * Sends a session request made only of type byte 2 and content byte 11, and when the server
 * replies OK passes itself to onQuoteNotifyOpened. Nothing is read from the reply, so parsing
 * always reports success.
 */
package com.dravonia.jkx.server.x02;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class OpenQuoteNotifyRequest extends SessionRequestBase {


	public OpenQuoteNotifyRequest(OpenQuoteNotifyRequestListener l) {
		super(l);
	}

	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
	}

	@Override
	public void handleResponseOK() {
		OpenQuoteNotifyRequestListener l = (OpenQuoteNotifyRequestListener)getRequestListener();
		if (l != null) {
			l.onQuoteNotifyOpened(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		// This differs from the close request's content byte 12, while both use type byte 2.
		return 11;
	}

	@Override
	public byte getTypeId() {
		return 2;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface OpenQuoteNotifyRequestListener extends RequestBase.OnRequestListener {
		public void onQuoteNotifyOpened(OpenQuoteNotifyRequest req);
	}

}
