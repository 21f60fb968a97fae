/*
 * Keeps the config bytes as they are, without parsing, and always reports success.
 */
package com.dravonia.jkx.server.serverconfig;

public class ColorConfig extends ConfigBase {
	
	public ColorConfig() {	
	}
	
	public byte[] colorContent;
	
	@Override
	public boolean parseConfigData(byte[] configContent) {
		colorContent = configContent;
		return true;
	}
}
