/*
 * Data holder for one class time slot: id, time text, type, and full and booked flags kept as
 * strings, plus a boolean selection flag.
 */
package com.mivabex.carstudent.db;

/**
 * 课程时间段
 */
public class ClassInfo {

    private String id;//课程信息ID
    private String time;//时间段
    private String type;//类型
    private String isFull;//是否已满
    private String isYue;//是否已约
    /**
     * A primitive flag, so it is false until setChecked is called and is never null, unlike the
     * string fields.
     */
    private boolean checked;//是否选中

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsFull() {
        return isFull;
    }

    public void setIsFull(String isFull) {
        this.isFull = isFull;
    }

    public String getIsYue() {
        return isYue;
    }

    public void setIsYue(String isYue) {
        this.isYue = isYue;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
