/*
 * Base for configs that carry a name and are parsed from raw bytes.
 */
package com.dravonia.jkx.server.serverconfig;

public abstract class ConfigBase {

	public String configName;
	
	/**
	 * 解析客户端配置
	 */
	public abstract boolean parseConfigData(byte[] configData);
	
	public ConfigBase() {
	}
}
