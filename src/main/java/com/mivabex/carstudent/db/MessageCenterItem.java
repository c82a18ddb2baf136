/*
 * Data holder for one message-centre entry: an id plus the title and time strings that
 * MessageCenterAdapter shows in each row. The adapter does not display the id.
 */
package com.mivabex.carstudent.db;

/**
 * 消息
 */
public class MessageCenterItem {

    private String msgId;//消息ID
    private String title;//标题
    private String time;//时间

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
