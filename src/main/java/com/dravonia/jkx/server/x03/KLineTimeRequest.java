/*
 * Sends a type 3, content 7 session request whose payload is reqTimeId followed by ",0,0,0", and
 * logs the id it sends. expectResponse returns false and parseResponseData reads nothing.
 * handleResponseOK, when invoked, hands the request to onKLineTimeReceived.
 */
package com.dravonia.jkx.server.x03;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;

import java.util.List;

public class KLineTimeRequest extends SessionRequestBase {

	public String reqTimeId;
	
	public List<StockKLineData> repKLineDataList;

	public KLineTimeRequest(KLineTimeRequestListener l) {
		super(l);
	}
	
	@Override
	protected void generateRequest(JkxOutputStream out) {
		out.writeByte(getTypeId());
		out.writeByte(getContentId());	
		// The id is joined as text, so a reqTimeId of "abc" is sent as "abc,0,0,0".
		out.writeString(reqTimeId+",0,0,0");
		Log.d("wyblog", "generateRequest: "+reqTimeId);
	}

	@Override
	public void handleResponseOK() {
		KLineTimeRequestListener l = (KLineTimeRequestListener)getRequestListener();
		if (l != null) {
			l.onKLineTimeReceived(this);
		}
	}

	@Override
	public boolean expectResponse() {
		// This reports that no reply is expected, unlike the open and close requests here.
		return false;
	}

	@Override
	public byte getContentId() {
		return 7;
	}

	@Override
	public byte getTypeId() {
		return 3;
	}

	@Override
	public boolean parseResponseData(JkxInputStream in) {
		return true;
	}
	
	public interface KLineTimeRequestListener extends RequestBase.OnRequestListener {
		public void onKLineTimeReceived(KLineTimeRequest req);
	}

}
