/*
 * Plain holder for one label entry: its title, id, url and code strings.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class LabelItem {
    public String itemTitle;
    public String itemId;
    public String itemUrl;
    public String itemCode;
}
