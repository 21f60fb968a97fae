/*
 * Reads one news title record from a shared stream and leaves the stream just past it. When the
 * record does not start with 'N' it returns null after consuming only that one byte.
 */
package com.dravonia.jkx.server.x04;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.serverconfig.data.NewsTitleItem;

public class NewsTitleParser {
	public static NewsTitleItem parseNewsTitle(JkxInputStream inStream){
		byte tag1 = inStream.readByte();
		if(tag1!='N')
			return null;
		byte tag2 = inStream.readByte();
		NewsTitleItem newsTitleItem = new NewsTitleItem();
		newsTitleItem.isRead = false;
		newsTitleItem.newsTime =  inStream.readGbkString(31);
		newsTitleItem.newsId =  inStream.readGbkString(31);
		newsTitleItem.newsRight =  inStream.readGbkString(31);
		newsTitleItem.newsSumCode =  inStream.readGbkString(31);
		
		// A second byte of 0x1f marks a record with no title, whose last string is the belong
		// index instead.
		if(tag2 == 0x1f){
			newsTitleItem.newsTitle = "";
			newsTitleItem.belongIndex = inStream.readGbkString();
		}
		else{
			newsTitleItem.newsTitle = inStream.readGbkString();
			newsTitleItem.belongIndex = "";
		}
		return newsTitleItem;
	}
}
