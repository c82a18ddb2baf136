/*
 * Data holder for one coach in a list: id, name, licence class text, rating numbers, student and
 * remaining-slot values, school name and avatar address. Each value is stored and returned as
 * given, with no checks.
 */
package com.mivabex.carstudent.db;

/**
 * 教练列表项
 */
public class CoachInfo {

    /**
     * The id is a string, so two ids must be compared with equals, not ==.
     */
    private String cId;//教练ID
    private String name;//教练姓名
    private String level;//准教车型(带括号)
    /**
     * The three numeric fields are ints, so they read as 0 when never set, while the string fields
     * read as null.
     */
    private int sumLevel;//综合评分
    private int commonNum;//评论数
    private int commonRatio;//好评率
    /**
     * currentStu and shortCtu are strings, not numbers, so any arithmetic on them needs parsing
     * first, with null and malformed text handled.
     */
    private String currentStu;//当前学员
    private String shortCtu;//剩余名额
    private String drivingName;//所属驾校
    private String phoneUrl;//头像地址

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setSumLevel(int sumLevel) {
        this.sumLevel = sumLevel;
    }

    public int getCommonNum() {
        return commonNum;
    }

    public void setCommonNum(int commonNum) {
        this.commonNum = commonNum;
    }

    public int getCommonRatio() {
        return commonRatio;
    }

    public void setCommonRatio(int commonRatio) {
        this.commonRatio = commonRatio;
    }

    public String getCurrentStu() {
        return currentStu;
    }

    public void setCurrentStu(String currentStu) {
        this.currentStu = currentStu;
    }

    public String getShortCtu() {
        return shortCtu;
    }

    public void setShortCtu(String shortCtu) {
        this.shortCtu = shortCtu;
    }

    public String getDrivingName() {
        return drivingName;
    }

    public void setDrivingName(String drivingName) {
        this.drivingName = drivingName;
    }

    /**
     * Returns the stored address unchanged, or null if it was never set.
     */
    public String getPhoneUrl() {
        return phoneUrl;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }
}
