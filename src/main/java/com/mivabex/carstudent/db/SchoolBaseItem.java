/*
 * Data holder for one driving school in a list: id, name, price, phone, rating, star level,
 * comment count, cover image address, coordinates, coupon price, distance and a tag.
 */
package com.mivabex.carstudent.db;

/**
 * 驾校列表项
 */
public class SchoolBaseItem {

    private String schoolID;//驾校ID
    private String name;//驾校名称
    private String pice;//价格
    private String tel;//电话
    /**
     * The rating is a double and the star level an int, so unset values read as 0.0 and 0 rather
     * than null.
     */
    private double point;//评分
    private int level;//星级
    private String commentNum;//评论数
    private String coverImgUrl;//封面图片地址
    /**
     * The coordinates are strings and must be parsed, for example with Double.parseDouble, before
     * any distance maths; null or non-numeric text would throw there.
     */
    private String latitude;//纬度
    private String longitude;//经度
    /**
     * The coupon amount is kept as text, like the global Constants.COUPON_PRICE string.
     */
    private String coupon_price;//优惠券金额
    /**
     * Distance in kilometres, 0.0 until setAway is called; nothing in this class computes it from
     * the coordinates.
     */
    private double away;//距离(km)
    private String tag;//标签

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPice() {
        return pice;
    }

    public void setPice(String pice) {
        this.pice = pice;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }

    public double getAway() {
        return away;
    }

    public void setAway(double away) {
        this.away = away;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
