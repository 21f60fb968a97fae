/*
 * Sends a config file name and a stored checksum, expecting no reply. The content id is taken from
 * the config type.
 */
package com.dravonia.jkx.server.x06;

import com.dravonia.jkx.server.JkxInputStream;
import com.dravonia.jkx.server.JkxOutputStream;
import com.dravonia.jkx.server.SessionRequestBase;

public class ConfigFileRequest extends SessionRequestBase {

	public String reqFileName;
	public short reqFileCrc;
	public int reqConfigType;
	
	public ConfigFileRequest() {
		super(null);
	}

	@Override
	protected void generateRequest(JkxOutputStream os) {
		os.writeByte(getTypeId());
		os.writeByte(getContentId());
		// The name is ended by a zero byte, and the checksum follows as signed decimal text, so -5
		// is sent as "-5".
		os.writeString(reqFileName);
		os.writeByte((byte)0x00);
		os.writeString(String.format("%d", reqFileCrc));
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
		// The config type is cut to one byte, so 257 goes out as 1.
		return (byte)reqConfigType;
	}
	
}
