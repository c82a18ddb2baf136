/*
 * Plain data holder for a city or filter option: an id, a name and a pinyi string, each stored and
 * returned unchanged by its accessors.
 */
package com.mivabex.carstudent.db;

/**
 * 城市/筛选项
 */
public class City {

    private String cId;//ID
    private String name;//名称
    private String pinyi;//拼音/标识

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

    public String getPinyi() {
        return pinyi;
    }

    public void setPinyi(String pinyi) {
        this.pinyi = pinyi;
    }
}
