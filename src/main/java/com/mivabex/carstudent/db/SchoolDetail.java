/*
 * Data holder for a school's detail page: id, name, price, phone, score, star level, comment
 * count, image addresses, address text and coupon price, each stored as a string by its setter.
 */
package com.mivabex.carstudent.db;

/**
 * 驾校详情
 */
public class SchoolDetail {

    private String schoolID;//驾校ID
    private String name;//驾校名称
    private String pice;//价格
    private String tel;//电话
    /**
     * Unlike SchoolBaseItem, the score and star level here are strings, not a double and an int.
     */
    private String point;//评分
    private String level;//星级
    private String commentNum;//评论数
    /**
     * One string holds the image addresses, and this class does not define how several are joined
     * inside it.
     */
    private String allImgUrls;//图片地址
    private String loc;//地址
    private String coupon_price;//优惠券金额

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPice(String pice) {
        this.pice = pice;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setAllImgUrls(String allImgUrls) {
        this.allImgUrls = allImgUrls;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setCoupon_price(String coupon_price) {
        this.coupon_price = coupon_price;
    }
}
