/*
 * Decodes a user's rights record from a JkxInputStream and answers whether a market, news id or
 * page number is allowed. parseData checks three leading bytes, skips one section and reads an
 * expiry time. It then reads three sections in order: a run-length coded quote bitmap, a list of
 * news ids and a list of page ids. parseUserRight returns null only when the leading bytes do not
 * match. An expired record is still returned, flagged out of date, with no rights filled in, so
 * every has* query on it returns false.
 */
package com.dravonia.jkx.server.right;

import android.util.Log;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.utils.ByteUtil;

public class UserRight {
	
	private byte[] mQuoteRight;
	private byte[] mNewsRight;
	private byte[] mPageRight;
	private boolean mOutOfDate;
	
	public static UserRight parseUserRight(JkxInputStream source) {
		UserRight right = new UserRight();
		boolean ok = right.parseData(source);
		return ok? right : null;
	}
	
	private UserRight() {
		
	}
	
	private boolean parseData(JkxInputStream source) {
		
		// The record must begin with bytes 28, '3', 29. Any other start makes parseData return
		// false.
		byte b = source.readByte();
		if(b != 28) {
			return false;
		}
		
		b = source.readByte();
		if(b != '3') {
			return false;
		}
		
		b = source.readByte();
		if(b != 29) {
			return false;
		}
		
		source.skipWithEndByte((byte)30);
		
		byte[] infoBytes = source.readBytesWithEndByte((byte)30);
		String infoText = ByteUtil.unpack(infoBytes);
		String[] sections = infoText.split(" ");
		// The expiry is the second space-separated field, in seconds, and counts as expired a day
		// early. With endTime 1000000, any now above 913600 sets mOutOfDate and stops before the
		// rights sections are read.
		long endTime = Long.parseLong(sections[1]);
		long now = System.currentTimeMillis() / 1000;
		if(now > endTime - 24 * 60 * 60) {
			mOutOfDate = true;
			return true;
		}
		
		//行情权限
		JkxOutputStream quoteRight = new JkxOutputStream();
		
		byte[] allQuoteRight = source.readBytesWithEndByte((byte)30);
		// Bytes are taken as unsigned. Values of 128 and above are copied as they are. Values from
		// 80 to 127 expand to (b - 80) bytes of 255, values from 33 to 79 expand to (b - 32) bytes
		// of 128, and 32 or less add nothing. For example, 82 gives two 255 bytes.
		for(int i = 0; i < allQuoteRight.length; i++) {
			int theByte = (int) allQuoteRight[i];
			if(theByte < 0) {
				theByte += 256;
			}
			if(theByte >= 128) {
				quoteRight.writeByte((byte)theByte);
			} else if(theByte >= 80) {
				theByte -= 80;
				for(int j = 0; j < theByte; j++) {
					quoteRight.writeByte((byte) 255);
				}
			} else if(theByte > 32) {
				theByte -= 32;
				for(int j = 0; j < theByte; j++) {
					quoteRight.writeByte((byte) 128);
				}
			}
		}
		
		byte[] personalRight = quoteRight.toArrayBytes();
		if(personalRight != null && personalRight.length > 0) {
			mQuoteRight = new byte[personalRight.length - 1];
			// The first expanded byte is dropped, so mQuoteRight[0] holds the second one.
			for(int i = 0, c = 0; i < personalRight.length; i++) {
				if(i == 0) {
					continue;
				} else {
					mQuoteRight[c] = personalRight[i];
					c++;
				}
			}
		}
		
		
		//资讯权限
		quoteRight = new JkxOutputStream();
		JkxInputStream rightSource = new JkxInputStream(ByteUtil.unpackBytes(source.readBytesWithEndByte((byte)30)));
		mNewsRight = new byte[NEWS_COUNT];
		while(rightSource.available() > 0) {
			String one = rightSource.readString(32);
			if(one.length() <= 0) {
				continue;
			} else {
				// Ids in the list are 1-based, so id 1 sets slot 0. Ids of 0 or less are ignored,
				// and ids above NEWS_COUNT are logged and skipped.
				int index = Integer.parseInt(one) - 1;
				if(index >= NEWS_COUNT) {
					Log.e("UserRight", "News right outof index.");
				} else if(index >= 0) {
					mNewsRight[index] = 0x1;
				}
			}
		}
		
		// The page list is the last section and ends at byte 28, not 30. Its ids follow the same
		// 1-based rule as the news ids.
		rightSource = new JkxInputStream(ByteUtil.unpackBytes(source.readBytesWithEndByte((byte)28)));
		mPageRight = new byte[PAGE_COUNT];
		while(rightSource.available() > 0) {
			String one = rightSource.readString(32);
			if(one.length() <= 0) {
				continue ;
			} else {
				int index = Integer.parseInt(one) - 1;
				if(index >= PAGE_COUNT) {
					Log.e("UserRight", "Page right outof index.");
				} else if(index >= 0) {
					mPageRight[index] = 0x1;
				}
			}
		}
		
		return true;
	}
	
	public boolean isOutOfDate() {
		return mOutOfDate;
	}
	
	public boolean hasPageRight(int pageNum) {
		if(pageNum <= 0 || pageNum >= PAGE_COUNT || mPageRight == null) {
			return false;
		} else if(mPageRight[pageNum - 1] == 1) {
			return true;
		}
		return false;
	}
	
	public boolean hasNewsRight(int newsId) {
		if(newsId <= 0 || newsId >= NEWS_COUNT || mNewsRight == null) {
			return false;
		} else if(mNewsRight[newsId - 1] == 1) {
			return true;
		}
		return false;
	}
	
	public boolean hasQuoteRight(int marketId) {
		
		if(mQuoteRight == null) {
			return false;
		}
		
		if(marketId <= 0 || marketId >= mQuoteRight.length * 7) {
			return false;
		}
		
		// each byte holds seven flags, highest used bit first
		byte cByte = mQuoteRight[marketId / 7];
		marketId %= 7;
		// Example: marketId 10 reads byte 1 with mask 0x40 >> 3 = 0x08. A filler byte of 128 has
		// none of the seven low bits set and grants nothing, while 255 grants all seven.
		byte mask = 0x40;
		mask = (byte) (mask >> marketId);
		
		if((cByte & mask) != 0) {
			return true;
		}
		return false;
	}
	
	public static final int PAGE_COUNT = 1000;
	public static final int NEWS_COUNT = 1000;
}
