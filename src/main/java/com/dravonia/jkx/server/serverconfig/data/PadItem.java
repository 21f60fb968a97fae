/*
 * Serializable holder for one pad entry: its type, name, id, url and page code.
 */
package com.dravonia.jkx.server.serverconfig.data;

import java.io.Serializable;

public class PadItem implements Serializable {
    public String padType;
    public String padName;
    public String padId;
    public String padUrl;
    public String pageCode;
}
