/*
 * Data holder for one school review: reviewer nickname and avatar address, score, date, text and
 * an isComm flag, all kept as strings exactly as set.
 */
package com.mivabex.carstudent.db;

/**
 * 评价项
 */
public class Evaluate4SchoolItem {

    private String nickName;//评价人昵称
    private String headUrl;//头像地址
    /**
     * The score is a string, so any display or sort that needs a number must parse it and handle
     * null or malformed text.
     */
    private String point;//评分
    private String date;//评价时间
    private String context;//评价内容
    /**
     * The flag is a string with no fixed set of values enforced here.
     */
    private String isComm;//是否公开

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIsComm() {
        return isComm;
    }

    public void setIsComm(String isComm) {
        this.isComm = isComm;
    }
}
