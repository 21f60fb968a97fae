/*
 * Fetches bars for one stock under the fixed content id 0x10, along with the previous close price.
 * It parses them into repKLineDataList and repLastClosePrice, then calls onKLineTickDataReceived.
 * The record layout matches KLineDataRequest, but the header also carries a close price and the
 * parsed data cap is larger.
 */
package com.dravonia.jkx.server.x08;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.RequestBase;
import com.dravonia.jkx.server.SessionRequestBase;
import com.dravonia.jkx.server.serverconfig.data.StockKLineData;
import com.dravonia.jkx.server.utils.JkxTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class KLineTickDataRequest extends SessionRequestBase {

	public KLineTickDataRequest(KLineTickDataRequestListener l) {
		super(l);
	}

	public float repLastClosePrice;
	public String reqStockId;
	public List<StockKLineData> repKLineDataList;

	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		os.writeString(reqStockId + ",0,0,0");
	}

	@Override
	public boolean parseResponseData(JkxInputStream inStream) {

		String tempstockID = inStream.readString(44);
		try{
			// A close price that is not a number is printed and skipped, leaving repLastClosePrice
			// at its earlier value (0.0 on a new request), and parsing continues.
			String closePrice = inStream.readString();
			repLastClosePrice = Float.valueOf(closePrice);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// The id check runs after the close price is read, and a mismatch is only logged.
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
		
		repKLineDataList = new ArrayList<StockKLineData>();
		JkxInputStream subStream = new JkxInputStream(tempData);
		int total = subStream.available();
		int needAvaliable = 201600;
		// At most 201600 trailing bytes are parsed. With 210000 available, the first 8400 are
		// skipped.
		if (needAvaliable < total) {
			subStream.skip(total - needAvaliable);
		}
		
		// Each pass reads one record in the same field order as KLineDataRequest and adds one
		// entry, until no bytes remain.
		while (subStream.available() > 0) {
			StockKLineData kLineData = new StockKLineData();
			int timeStamp = subStream.readInt();
			kLineData.dateTime = JkxTimeUtils
					.changeTickTimeTimestamp(timeStamp);
			kLineData.openPrice = subStream.readFloat();
			kLineData.highPrice = subStream.readFloat();
			kLineData.lowPrice = subStream.readFloat();
			kLineData.closePrice = subStream.readFloat();
			kLineData.volume = subStream.readInt();
			kLineData.openVol = subStream.readInt();
			repKLineDataList.add(kLineData);
		}
		return true;
	}

	@Override
	public boolean expectResponse() {
		return true;
	}

	@Override
	public void handleResponseOK() {
		KLineTickDataRequestListener l = (KLineTickDataRequestListener) super
				.getRequestListener();
		if (l != null)
			l.onKLineTickDataReceived(this);
	}

	@Override
	public byte getTypeId() {
		return 8;
	}

	@Override
	public byte getContentId() {
		return 0x10;
	}

	public interface KLineTickDataRequestListener extends RequestBase.OnRequestListener {
		void onKLineTickDataReceived(KLineTickDataRequest request);
	}
}
