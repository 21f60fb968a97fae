/*
 * Sends a session request made of just a type byte and a content byte (2, then 2) and, when the
 * server answers OK, calls the listener's onNewsNotifyClosed with itself. The reply body is not
 * read, so parsing always succeeds.
 */
package com.dravonia.jkx.server.x02;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class CloseNewsNotifyRequest extends SessionRequestBase {


	public CloseNewsNotifyRequest(CloseNewsNotifyRequestListener l) {
		super(l);
	}

	@Override
	protected void generateRequest(JkxOutputStream out) {
		// The type byte must come before the content byte, and with nothing written after them the
		// request is exactly two bytes long.
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
	}

	@Override
	public void handleResponseOK() {
		CloseNewsNotifyRequestListener l = (CloseNewsNotifyRequestListener)getRequestListener();
		if (l != null) {
			l.onNewsNotifyClosed(this);
		}
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public byte getContentId() {
		return 2;
	}

	@Override
	public byte getTypeId() {
		return 2;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface CloseNewsNotifyRequestListener extends RequestBase.OnRequestListener {
		public void onNewsNotifyClosed(CloseNewsNotifyRequest req);
	}

}
