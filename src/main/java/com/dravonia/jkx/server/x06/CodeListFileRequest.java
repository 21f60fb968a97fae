/*
 * Sends a one-way summary of a code list file: a line count and a byte sum. It has no listener and
 * expects no reply.
 */
package com.dravonia.jkx.server.x06;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.SessionRequestBase;

public class CodeListFileRequest extends SessionRequestBase {

	public byte[] reqFileContent;
	
	public CodeListFileRequest() {
		super(null);
	}

	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		
		int lineCount = -1;
		long fileCrc = -1;
		if(reqFileContent != null){
			long crc = 0;
			int nullByteCount = 0;
			// Each byte is added as unsigned, so byte -1 adds -1 and then 256, giving 255. For the
			// bytes {0x41, 0, 0xFF, 0}, the two zero bytes give lineCount 1 and the sum is 65+255
			// = 320, so the payload is "0,320". With no content the payload is "-2,-1".
			for (int i = 0; i < reqFileContent.length; i++) {
				if(reqFileContent[i] == 0)
					nullByteCount++;
				// 暂时计算crc做测试
				crc += (long)reqFileContent[i];
				if(reqFileContent[i]<0)
					crc+=256;
			}
			lineCount = nullByteCount/2;
			fileCrc = crc;
		}
		
		os.writeString(String.format("%d,%d", lineCount-1,fileCrc));
	}
 
	@Override
	public boolean parseResponseData(JkxInputStream inStream) {
		return true;
	}
	
	@Override
	public boolean expectResponse(){
		return false;
	}

	@Override
	public byte getTypeId() {
		return 0x6;
	}

	@Override
	public byte getContentId() {
		return 1;
	}
	
}
