/*
 * Mutable record describing one voucher: id, face value, the school it applies to, its code,
 * expiry date and usability state. Every field is a String with a matching getter and setter, and
 * none is validated, converted or defaulted, so each reads null until set.
 */
package com.mivabex.carstudent.db;

public class VoucherForSchool {

    private String voucherID;//代金卷ID
    /**
     * The face value is text, so any sum or comparison needs parsing first.
     */
    private String voucherValue;//代金卷面值
    private String voucherSchool;//代金卷可用驾校
    private String voucherCode;//代金卷编号
    private String voucherDxpiryDate;//代金卷到期日期
    /**
     * A String rather than a boolean; this class gives its values no meaning.
     */
    private String voucherState;//代金卷是否可以用

    public String getVoucherID() {
        return voucherID;
    }

    public void setVoucherID(String voucherID) {
        this.voucherID = voucherID;
    }

    public String getVoucherValue() {
        return voucherValue;
    }

    public void setVoucherValue(String voucherValue) {
        this.voucherValue = voucherValue;
    }

    public String getVoucherSchool() {
        return voucherSchool;
    }

    public void setVoucherSchool(String voucherSchool) {
        this.voucherSchool = voucherSchool;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getVoucherDxpiryDate() {
        return voucherDxpiryDate;
    }

    public void setVoucherDxpiryDate(String voucherDxpiryDate) {
        this.voucherDxpiryDate = voucherDxpiryDate;
    }

    public String getVoucherState() {
        return voucherState;
    }

    public void setVoucherState(String voucherState) {
        this.voucherState = voucherState;
    }

}
