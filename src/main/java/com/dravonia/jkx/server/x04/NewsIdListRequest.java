/*
 * Asks for the news ids of one category and decodes the reply into repNewsIdList as decimal
 * strings, then reports through onNewsIdListFetched. The reply carries an echoed category id and a
 * count string, followed by a compressed block of delta-coded ids.
 */
package com.dravonia.jkx.server.x04;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;

import java.util.ArrayList;
import java.util.List;

public class NewsIdListRequest extends SessionRequestBase {

	public NewsIdListRequest(NewsIdListRequestListener l) {
		super(l);
	}

	public String reqNewCatagoryId;
	public List<String> repNewsIdList;
	
	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		os.writeGbkString(reqNewCatagoryId);
	}

	@Override
	public boolean parseResponseData(JkxInputStream inStream) {
		String _reqNewCatagoryId =  inStream.readString(30);
		// A different category id is only logged; parsing goes on.
		if(!_reqNewCatagoryId.equals(reqNewCatagoryId)){
			Log.i(this.getClass().toString(), "NewCatagoryId is not same!");
		}
		String catagoryCount = inStream.readString(30);
		byte[] tempData = inStream.decompressRest();
		// A block that cannot be inflated makes the whole reply fail, and repNewsIdList is not
		// replaced.
		if(tempData == null){
			Log.i(this.getClass().toString(), "parseResponseData error.");
			return false;
		}
		repNewsIdList = new ArrayList<String>();
		JkxInputStream subStream = new JkxInputStream(tempData);
		// The first id is absolute, each following one is a decrement from the previous id
		int newsIdBase = -1;
		while (subStream.available()>0) {
			String encodeNewsIdString = subStream.readGbkString(32);
			// For strings "1000", "3", "2" the ids are 1000, 997, 995. The absolute case is chosen
			// by newsIdBase being negative, so a first id below zero, or a running value that
			// drops below zero, makes the next string be read as absolute again. A non-numeric
			// string throws NumberFormatException.
			if(newsIdBase<0)
				newsIdBase= Integer.parseInt(encodeNewsIdString);
			else
				newsIdBase-=Integer.parseInt(encodeNewsIdString);
			repNewsIdList.add(newsIdBase+"");
		}

		return true;
	}
	
	@Override
	public boolean expectResponse(){
		return true;
	}

	@Override
	public void handleResponseOK() {
		NewsIdListRequestListener l = (NewsIdListRequestListener)super.getRequestListener();
		if(l!=null)
			l.onNewsIdListFetched(this);
	}

	@Override
	public byte getTypeId() {
		return 4;
	}

	@Override
	public byte getContentId() {
		return 1;
	}
	
	public interface NewsIdListRequestListener extends RequestBase.OnRequestListener{
		void onNewsIdListFetched(NewsIdListRequest request);
	}
}
