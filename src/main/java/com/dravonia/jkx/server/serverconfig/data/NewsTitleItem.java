/*
 * Serializable holder for one news headline, with a boolean read flag beside the strings for time,
 * id, right, code, title and index.
 */
package com.dravonia.jkx.server.serverconfig.data;

import java.io.Serializable;

public class NewsTitleItem implements Serializable {
    public boolean isRead;
    public String newsTime;
    public String newsId;
    public String newsRight;
    public String newsSumCode;
    public String newsTitle;
    public String belongIndex;
}
