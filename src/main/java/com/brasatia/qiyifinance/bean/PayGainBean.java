/*
 * Holds one payable or receivable entry: its amount, verified and remaining amounts, date, remark,
 * number, type and id, plus a checked flag and an iuput string. It implements Serializable, so a
 * list of entries can be written with Java serialization, for example into a Bundle.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and changing
 * the fields makes copies serialized earlier unreadable.
 */
public class PayGainBean extends Bean_S_Base implements Serializable {
    private String amount;
    /**
     * verAmount is an int while amount and surplusAmount are strings, so parse the strings before
     * comparing, e.g. "80.00" becomes 80.
     */
    private int verAmount;
    private String accountCategory;
    private String surplusAmount;
    private String detailDate;
    private String remark;
    private int detailNo;
    private int type;
    private int detailId;
    /**
     * A string of its own, separate from amount and surplusAmount; setting it changes neither of
     * them.
     */
    private String iuput;
    /**
     * Starts false, the same as the default, and changes only through setChecked.
     */
    private boolean checked=false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getIuput() {
        return iuput;
    }

    public void setIuput(String iuput) {
        this.iuput = iuput;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getVerAmount() {
        return verAmount;
    }

    public void setVerAmount(int verAmount) {
        this.verAmount = verAmount;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public void setAccountCategory(String accountCategory) {
        this.accountCategory = accountCategory;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(String surplusAmount) {
        this.surplusAmount = surplusAmount;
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

    public int getDetailNo() {
        return detailNo;
    }

    public void setDetailNo(int detailNo) {
        this.detailNo = detailNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }
}
