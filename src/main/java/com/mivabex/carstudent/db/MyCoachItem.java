/*
 * Data holder for a coach linked to the student for one subject: the subject's name and id, the
 * coach's id and personal details, car plate, school, avatar address and a state code. Every field
 * is a string, set and returned without checks.
 */
package com.mivabex.carstudent.db;

/**
 * 我的教练项
 */
public class MyCoachItem {

    private String titleName;//科目名称
    private String classId;//科目ID
    /**
     * The coach id and the subject id are independent strings, and nothing here ties one to the
     * other.
     */
    private String coachID;//教练ID
    private String name;//教练姓名
    private String sex;//性别
    /**
     * Age, like the other number-like details, is a string passed through without parsing.
     */
    private String age;//年龄
    private String tel;//电话
    private String carID;//车牌号
    private String schoolName;//驾校名称
    private String coachHeadUrl;//教练头像地址
    /**
     * The state is text, not an int, so checks against the listed codes must compare strings such
     * as "2" with equals; null means it was never set.
     */
    private String state;//状态(0 评价 1 关闭 2 已完成 3 绑定)

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCoachID() {
        return coachID;
    }

    public void setCoachID(String coachID) {
        this.coachID = coachID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCoachHeadUrl() {
        return coachHeadUrl;
    }

    public void setCoachHeadUrl(String coachHeadUrl) {
        this.coachHeadUrl = coachHeadUrl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
