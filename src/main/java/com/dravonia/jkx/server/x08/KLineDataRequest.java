/*
 * Fetches bars for one stock at the period in reqTimeType, which doubles as the content id, and
 * parses them into repKLineDataList before calling onKLineDataReceived. The reply is an echoed
 * stock id, an encoding flag and a raw or compressed block of fixed-order records.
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

public class KLineDataRequest extends SessionRequestBase {

	public KLineDataRequest(KLineDataRequestListener l) {
		super(l);
	}

	public String reqStockId;
	public int reqTimeType; //时间类别
	public List<StockKLineData> repKLineDataList;

	@Override
	public byte getContentId() {
		// The int is cut to one byte, so values above 127 wrap.
		return (byte) reqTimeType;
	}
	
	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		os.writeString(reqStockId + ",0,0,0");
	}

	@Override
	public boolean parseResponseData(JkxInputStream inStream) {

		String tempstockID = inStream.readString();
		// A mismatched id is only logged; the data is still parsed.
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
		int needAvaliable = 56000;
		// Only the last 56000 bytes are parsed. With 60000 available, the first 4000 are skipped,
		// so the leading records are dropped.
		if (needAvaliable < total) {
			subStream.skip(total - needAvaliable);
		}
		
		// Each record is a time, then the open, high, low and close prices, then volume and
		// openVol, read in that order. Changing the order would misread every later record.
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
		KLineDataRequestListener l = (KLineDataRequestListener) super
				.getRequestListener();
		if (l != null)
			l.onKLineDataReceived(this);
	}

	@Override
	public byte getTypeId() {
		return 8;
	}

	public interface KLineDataRequestListener extends RequestBase.OnRequestListener {
		void onKLineDataReceived(KLineDataRequest request);
	}
}
