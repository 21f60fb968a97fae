/*
 * Builds a news-content request for one news id. On reply it checks the echoed id, unpacks the
 * body according to its encoding flag and keeps the decoded GBK text in repNewsContent. The
 * listener passed to the constructor is then told through onNewsContentFetched.
 */
package com.dravonia.jkx.server.x04;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

public class NewsContentRequest extends SessionRequestBase {
	
	public NewsContentRequest(NewsContentRequestListener l) {
		super(l);
	}

	public String reqNewsId;
	public String repNewsContent;
	
	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		// The id is sent twice around fixed middle values; for id "123" the payload is
		// "123,1,-1,123".
		os.writeString(String.format("%s,1,-1,%s", reqNewsId,reqNewsId));
	}
 
	@Override
	public boolean parseResponseData(JkxInputStream inStream) {
		String repNewsId = inStream.readGbkString();
		// A reply for another id fails parsing, so repNewsContent keeps its earlier value.
		if(!repNewsId.equals(reqNewsId)){
			Log.i(this.getClass().getSimpleName(),"reqNewsId is not correct.");
			return false;
		}
		byte[] tempData = null;
		byte encodeType = inStream.readByte();
		// Flag 0 takes the rest as is, 1 inflates it and 2 reads every available byte; any other
		// flag leaves tempData null.
		switch(encodeType){
		case 0:
			tempData = inStream.restData();
			break;
		case 1:
			tempData = inStream.decompressRest();
			break;
		case 2:
			int remainLen = inStream.available();
			tempData = inStream.readBytes(remainLen);
		}
		// With no body the reply still counts as parsed, but repNewsContent is not set.
		if(tempData == null)
			return true;
		JkxInputStream subStream = new JkxInputStream(tempData);
		repNewsContent = subStream.readGbkString();
		return true;
	}
	
	@Override
	public boolean expectResponse(){
		return true;
	}

	@Override
	public void handleResponseOK() {
		NewsContentRequestListener l = (NewsContentRequestListener)super.getRequestListener();
		// With no listener the reply is parsed but no callback is made.
		if(l!=null)
			l.onNewsContentFetched(this);
	}

	@Override
	public byte getTypeId() {
		return 4;
	}

	@Override
	public byte getContentId() {
		return 3;
	}
	
	public interface NewsContentRequestListener extends RequestBase.OnRequestListener{
		void onNewsContentFetched(NewsContentRequest request);
	}
}
