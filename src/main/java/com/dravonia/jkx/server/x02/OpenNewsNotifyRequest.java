/*
 * Sends a session request made only of type byte 2 and content byte 1, and when the server replies
 * OK notifies onNewsNotifyOpened with this request. The reply body is left unread and parsing
 * reports success.
 */
package com.dravonia.jkx.server.x02;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class OpenNewsNotifyRequest extends SessionRequestBase {


	public OpenNewsNotifyRequest(OpenNewsNotifyRequestListener l) {
		super(l);
	}

	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
	}

	@Override
	public void handleResponseOK() {
		OpenNewsNotifyRequestListener l = (OpenNewsNotifyRequestListener)getRequestListener();
		if (l != null) {
			l.onNewsNotifyOpened(this);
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
		return 2;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		// No fields are filled from the reply, so the listener gets back only the request object
		// itself.
		return true;
	}
	
	public interface OpenNewsNotifyRequestListener extends RequestBase.OnRequestListener {
		public void onNewsNotifyOpened(OpenNewsNotifyRequest req);
	}

}
