/*
 * Turns quote reply bytes into StockQuoteItem objects. The public entry points either decompress
 * the rest of a stream first or read it as it is, then split it into records that each end with a
 * 0x00 byte. The private byte-array overload decodes each record into a quote type, a code and a
 * list of StockCellItem cells whose contents end with 0x1e.
 */
package com.dravonia.jkx.server.x03;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.StockCellItem;
import com.dravonia.jkx.server.serverconfig.data.StockQuoteItem;
import com.dravonia.jkx.server.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class StockQuoteItemParser {

	public static List<StockQuoteItem> parseStockQuoteItem(JkxInputStream in) {

		List<StockQuoteItem> stockQuoteItemList = null;
		stockQuoteItemList = new ArrayList<StockQuoteItem>();

		// The loop stops at the first null or empty record, so an empty record ends the list even
		// if more bytes follow.
		while(true) {
			byte[] oneQuoteData = in.readBytesWithEndByte((byte)0x00);
			if (oneQuoteData != null && oneQuoteData.length > 0) {
				StockQuoteItem stockQuoteItem = parseStockQuoteItem(oneQuoteData);
				if (stockQuoteItem != null) {
					stockQuoteItemList.add(stockQuoteItem);
				}
			} else {
				break;
			}
		}
		return stockQuoteItemList;
	}
	
	public static List<StockQuoteItem> parseStockQuoteItemZipped(JkxInputStream in) {
		
		// All bytes left in the stream are decompressed in one go, so the stream must be
		// positioned at the start of the compressed block.
		byte[] unzippedData = in.decompressRest();
		
		JkxInputStream is = new JkxInputStream(unzippedData);
		return parseStockQuoteItem(is);
		
	}	
	
	private static StockQuoteItem parseStockQuoteItem(byte[] oneQuoteData) {

		StockQuoteItem stockQuoteItem = new StockQuoteItem();
		JkxInputStream is = new JkxInputStream(oneQuoteData);
		
		// A record holds one quote-type byte, then the code up to 0x1e, then cells, each a type
		// byte followed by content up to 0x1e.
		stockQuoteItem.quoteType = is.readByte();
		
		byte[] stockCode = is.readBytesWithEndByte((byte)0x1e);
		stockQuoteItem.stockCodeId = ByteUtil.unpack(stockCode);
		
		// last byte content read; starts out as the stock code
		byte[] cellByteContent = stockCode;
		while(is.available() > 0) {
			int cellTypeId = is.readByte();
			String cellContent = null;
			boolean isCellContentString = false;
			// readByte gives a signed value, and adding 256 maps negatives into 128..255, so -86
			// becomes 170 (0xaa).
			if (cellTypeId < 0) {
				cellTypeId += 256;
			}
			
			// Type bytes of 0xa0 and above carry GBK text and have 0xa0 subtracted, while lower
			// ones carry packed bytes and have 0x20 subtracted. For example, 0xa5 gives cell 5 as
			// a string and 0x28 gives cell 8 as bytes.
			if (cellTypeId >= 0xa0) {
				//means next is a string
				
				cellTypeId -= 0xa0;
				cellContent = is.readGbkString(0x1e);
				isCellContentString = true;
			} else {
				//others
				cellTypeId -= 0x20;
				cellByteContent = is.readBytesWithEndByte((byte)0x1e);
				// An empty byte cell is skipped, and no StockCellItem is added for it.
				if (cellByteContent == null || cellByteContent.length ==0) {
					continue;
				}
			}
			
			StockCellItem stockCellItem = new StockCellItem();
			stockCellItem.cellId = cellTypeId;
			// Cell 8 is shown as an up or down arrow chosen by the first unpacked byte. Empty
			// content or any other first byte gives a single space.
			if (cellTypeId == 8) {
				byte[] cellUpDownByteContent = ByteUtil.unpackBytes(cellByteContent);
				if (cellUpDownByteContent == null || cellUpDownByteContent.length ==0) {
					cellContent = " ";
				} else if (cellUpDownByteContent[0] ==(byte)0xde || cellUpDownByteContent[0] ==(byte)0x31) {
					//up
					cellContent = "↑";
				} else if (cellUpDownByteContent[0] ==(byte)0xfe || cellUpDownByteContent[0] ==(byte)0x32) {
					//down
					cellContent = "↓";
				} else {
					//unknown
					cellContent = " ";
				}
			} else {
				// String cells already hold their text, so only byte cells need unpacking here.
				if (!isCellContentString) {
					cellContent = ByteUtil.unpack(cellByteContent);
				}
			}
			
			stockCellItem.cellContent = cellContent;
			stockQuoteItem.cellList.add(stockCellItem);
		}
		
		return stockQuoteItem;
	}

}
