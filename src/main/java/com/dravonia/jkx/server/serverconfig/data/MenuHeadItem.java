/*
 * Plain holder for one menu head entry, with a numeric right code.
 */
package com.dravonia.jkx.server.serverconfig.data;

public class MenuHeadItem {
    public int rightCode;
    public String itemCode;
    public String itemName;
    public String itemDescription;
}
