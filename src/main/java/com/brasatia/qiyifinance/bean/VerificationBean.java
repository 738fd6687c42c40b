/*
 * Write-off candidate. The server-side fields have only getters, while select and
 * verificationMoney are the only fields with setters; they hold the user's choice and entered
 * amount between screen updates. All amounts are strings and must be parsed before they are
 * compared or summed.
 */
package com.brasatia.qiyifinance.bean;

/**
 * One open item offered for write-off (核销). type 0 is editable, 1 is fixed (always counted in
 * full). select and verificationMoney are client state.
 */
public class VerificationBean {

    private String detailId;
    private String accountCategory;
    private String detailDate;
    private String amount;
    private String surplusAmount;
    private String verAmount;
    /**
     * type is a boxed Integer, so it is null when absent, and unboxing it, for example in a
     * comparison with an int, then throws a NullPointerException.
     */
    private Integer type;
    private boolean isDefault;
    private boolean select;
    private String verificationMoney;

    public String getDetailId() {
        return detailId;
    }

    public String getAccountCategory() {
        return accountCategory;
    }

    public String getDetailDate() {
        return detailDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public String getVerAmount() {
        return verAmount;
    }

    public Integer getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getVerificationMoney() {
        return verificationMoney;
    }

    public void setVerificationMoney(String verificationMoney) {
        this.verificationMoney = verificationMoney;
    }
}
