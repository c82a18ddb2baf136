/*
 * Plain mutable record of one lesson entry: time period, subject name, a day id, a record time and
 * a type. Each is an unchecked String with a getter and setter and no default, so every field
 * reads null until it is set.
 */
package com.mivabex.carstudent.db;

public class LessonItem {

    private String timePeriod;// 课程的时间段
    private String subjectName;//主题名称
    private String userDayId;//课程
    /**
     * Held as text; nothing here parses it or checks it as a time.
     */
    private String recordTime;//上课时间点
    private String type;//课程类型

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getUserDayId() {
        return userDayId;
    }

    public void setUserDayId(String userDayId) {
        this.userDayId = userDayId;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
