/*
 * Serializable record of one stored message, passed whole between screens as an intent extra.
 */
package com.dravonia.jkx.main.other.bean;

import java.io.Serializable;

public class MsgInfo implements Serializable {

    public int _id;
    /**
     * Epoch milliseconds, read through Date by MsgDetailActivity.
     */
    public long time;
    //消息类型
    public String type;
    public String key1;
    // 名称或标题
    public String title;
    // 内容
    public String content;
    public String key2;
    public String key3;
    // 是否已读
    public int isRead;

}
