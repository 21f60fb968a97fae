/*
 * Requests titles for a list of news ids, parses the reply into NewsTitleItem objects in
 * repNewsTitleList and reports through onNewsTitleListFetched. Records here are laid out
 * differently from those read by NewsTitleParser.
 */
package com.dravonia.jkx.server.x04;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;

import java.util.ArrayList;
import java.util.List;

public class NewsTitleRequest extends SessionRequestBase {

	public NewsTitleRequest(NewsTitleRequestListener l) {
		super(l);
	}

	public List<String> reqNewsIdList;
	public List<NewsTitleItem> repNewsTitleList;
	
	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		StringBuilder sb = new StringBuilder();
		// Ids are joined with commas and no trailing comma, so ["5","7","9"] becomes "5,7,9". An
		// empty list sends an empty string, and a null list throws.
		for (int i = 0; i < reqNewsIdList.size(); i++) {
			if (i != reqNewsIdList.size() - 1){
				sb.append(reqNewsIdList.get(i) + ",");
			}
			else {
				sb.append(reqNewsIdList.get(i));
			}
		}
		os.writeString(sb.toString());
	}

	@Override
	public boolean parseResponseData(JkxInputStream inStream) {
		byte[] tempData = null;
		// Only flag 0 means raw data; any other value is inflated.
		int byteType = inStream.readByte();
		if(byteType ==0)
			tempData = inStream.restData();
		else 
			tempData = inStream.decompressRest();			
		repNewsTitleList = new ArrayList<NewsTitleItem>();
		JkxInputStream subStream = new JkxInputStream(tempData);
		while (subStream.available()>0) {
			// Each record is nine strings read in a fixed order. The first, fifth and sixth are
			// read only to advance the stream, so removing those reads would shift every later
			// field.
			String unknown = subStream.readGbkString(44);
			NewsTitleItem newsTitleItem = new NewsTitleItem();
			newsTitleItem.newsTime = subStream.readGbkString(44);
			newsTitleItem.newsRight = subStream.readGbkString(44);
			newsTitleItem.newsId  = subStream.readGbkString(44);
			String unknown2 = subStream.readGbkString(44);
			unknown2 = subStream.readGbkString(44);
			newsTitleItem.newsTitle = subStream.readGbkString(30);
			newsTitleItem.belongIndex = subStream.readGbkString(30);
			newsTitleItem.newsSumCode = subStream.readGbkString(30);
			// Bytes after the last string, up to a zero byte, are skipped so the next record
			// starts aligned.
			subStream.skipWithEndByte((byte)0x0);
			repNewsTitleList.add(newsTitleItem);
		}

		return true;
	}
	
	@Override
	public boolean expectResponse(){
		return true;
	}

	@Override
	public void handleResponseOK() {
		NewsTitleRequestListener l = (NewsTitleRequestListener)super.getRequestListener();
		if(l!=null)
			l.onNewsTitleListFetched(this);
	}

	@Override
	public byte getTypeId() {
		return 4;
	}

	@Override
	public byte getContentId() {
		return 2;
	}
	
	public interface NewsTitleRequestListener extends RequestBase.OnRequestListener{
		void onNewsTitleListFetched(NewsTitleRequest request);
	}
}
