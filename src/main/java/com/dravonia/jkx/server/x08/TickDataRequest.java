/*
 * Fetches trade ticks for one stock, parses them into StockTickData entries in repTickDataList and
 * reports them through onTickDataReceived. The reply is an echoed stock id, an encoding flag and a
 * raw or compressed block of fixed-layout ticks. Only the trailing part of the block is decoded,
 * and ticks with a negative openInt are dropped.
 */
package com.dravonia.jkx.server.x08;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.StockTickData;
import com.dravonia.jkx.server.utils.JkxTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TickDataRequest extends SessionRequestBase {

	public TickDataRequest(TickDataRequestListener l) {
		super(l);
	}

	public String reqStockId;
	public List<StockTickData> repTickDataList; 
	
	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		os.writeString(reqStockId + ",0,0,0");
	}

	@Override
	public boolean parseResponseData(JkxInputStream inStream) {

		String tempstockID = inStream.readString();
		// A mismatched id is only logged; parsing goes on.
		if (!tempstockID.equals(reqStockId)) {
			Log.i(this.getClass().toString(), "reqStockId is not same!");
		}

		byte[] tempData = null;
		int byteType = inStream.readByte();
		// Flag 0 means raw; any other value is inflated.
		if (byteType == 0)
			tempData = inStream.restData();
		else
			tempData = inStream.decompressRest();
		
		repTickDataList = new ArrayList<StockTickData>();
		JkxInputStream subStream = new JkxInputStream(tempData);
		int total = subStream.available();
		// The cap is 93000 bytes, so with 100000 available the first 7000 are skipped.
		int needAvaliable = 930*100;
		if(needAvaliable < total){
			subStream.skip(total - needAvaliable);
		}
		
		while(subStream.available()>0){
			StockTickData stockTickData = new StockTickData();
			// Each tick is read in a fixed order: ip as a short, then time, lastPrice, volumeDay,
			// volume, openInt, openDeltaYestoday, openDeltaLast and a bidOrAsk byte.
			stockTickData.ip = (short) subStream.readShort();
			int timeStamp = subStream.readInt();
			stockTickData.dateTime = JkxTimeUtils
					.changeTickTimeTimestamp(timeStamp);
			stockTickData.lastPrice = subStream.readFloat();
			stockTickData.volumeDay = subStream.readInt();
			stockTickData.volume = subStream.readFloat();
			stockTickData.openInt = subStream.readInt();
			stockTickData.openDeltaYestoday = subStream
					.readInt();
			stockTickData.openDeltaLast = subStream.readInt();
			stockTickData.bidOrAsk = subStream.readByte();
			
			// The whole tick is read before this check so the stream stays at the next record's
			// start. Only after that is a tick with a negative openInt left out of the list.
			if(stockTickData.openInt < 0)
				continue;
			
			repTickDataList.add(stockTickData);
		}

		return true;
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public void handleResponseOK() {
		TickDataRequestListener l = (TickDataRequestListener) super
				.getRequestListener();
		if (l != null)
			l.onTickDataReceived(this);
	}

	@Override
	public byte getTypeId() {
		return 8;
	}

	@Override
	public byte getContentId() {
		return 1;
	}

	public interface TickDataRequestListener extends RequestBase.OnRequestListener {
		void onTickDataReceived(TickDataRequest request);
	}
}
