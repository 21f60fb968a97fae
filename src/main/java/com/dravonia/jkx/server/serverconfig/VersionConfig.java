/*
 * Holds the version, flag and url that ServerConfig.versionReceived parses from a reply string;
 * byte parsing always returns false.
 */
package com.dravonia.jkx.server.serverconfig;

public class VersionConfig extends ConfigBase {
    public int version;
    public int flag;
    public String url;

    @Override
    public boolean parseConfigData(byte[] contentBytes) {
        return false;
    }

}
