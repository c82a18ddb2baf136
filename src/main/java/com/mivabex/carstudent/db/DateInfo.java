/*
 * Data holder for one bookable date: the full date in the field named dete, plus separate day,
 * week and month strings. All four are set and returned as given, with no parsing or checks.
 */
package com.mivabex.carstudent.db;

/**
 * 可预约日期
 */
public class DateInfo {

    private String dete;//日期 yyyy-MM-dd
    private String day;//日
    private String week;//星期
    private String month;//月份

    public String getDete() {
        return dete;
    }

    public void setDete(String dete) {
        this.dete = dete;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
