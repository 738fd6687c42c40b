/*
 * Holds one detail record as plain fields with getters and setters: amounts as text, category and
 * type label, a display date, remark, number, id and an int type. Amount, verAmount and
 * surplusAmount are strings, so parse them before comparing or summing. The sample values above
 * cover only the first seven fields.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

public class WiteOffDetailBean extends Bean_S_Base {

    /**
     * amount : 30000.00
     * accountCategory : 转账
     * detailTypeLable : 应付款单
     * detailDate : 2018年12月26日
     * remark : 今天
     * detailNo : IIB20180001
     * detailId : 1
     */

    private String amount;
    private String accountCategory;
    private String detailTypeLable;
    /**
     * A display string, not a parsed date; sort or compare it only after converting it.
     */
    private String detailDate;
    private String remark;
    private String detailNo;
    /**
     * Reads as 0 when never set, so 0 cannot tell a missing id from a real one.
     */
    private int detailId;
    /**
     * verAmount, surplusAmount and type have no sample value in the comment above; like the rest,
     * they are null or 0 until set.
     */
    private String verAmount;
    private String surplusAmount;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(String surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public String getVerAmount() {
        return verAmount;
    }

    public void setVerAmount(String verAmount) {
        this.verAmount = verAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public void setAccountCategory(String accountCategory) {
        this.accountCategory = accountCategory;
    }

    public String getDetailTypeLable() {
        return detailTypeLable;
    }

    public void setDetailTypeLable(String detailTypeLable) {
        this.detailTypeLable = detailTypeLable;
    }

    public String getDetailDate() {
        return detailDate;
    }

    public void setDetailDate(String detailDate) {
        this.detailDate = detailDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(String detailNo) {
        this.detailNo = detailNo;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }
}
