/*
 * A plain serializable holder for one account row. Each field is a String with a getter and a
 * setter and no checks or conversions, so whatever a parser or caller stores comes back unchanged,
 * null included. Because it implements Serializable and has only String fields, a whole row can go
 * into a Bundle or Intent extra and be read back as one object.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * One account row of the account list, with its group name (资产/负债/…) in type on the first
 * row of each group.
 */
public class AccountListMsgBean implements Serializable {

    private String accountId;
    private String accountBookId;
    private String currencyType;
    /**
     * Balances are held as text, so any sum or comparison must parse them first, and parsing fails
     * on a null or non-numeric value.
     */
    private String currentBalance;
    private String currentBalanceIn;
    private String currentBalanceOut;
    private String delUserId;
    private String name;
    private String searchUrl;
    private String sort;
    private String typeTwoLevel;
    private String remark;
    private String iEdit;
    /**
     * Per the class comment, type is filled only on a group's first row, so a reader can treat a
     * non-null type as the start of a new group and a null type as a continuation row.
     */
    private String type;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(String accountBookId) {
        this.accountBookId = accountBookId;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getCurrentBalanceIn() {
        return currentBalanceIn;
    }

    public void setCurrentBalanceIn(String currentBalanceIn) {
        this.currentBalanceIn = currentBalanceIn;
    }

    public String getCurrentBalanceOut() {
        return currentBalanceOut;
    }

    public void setCurrentBalanceOut(String currentBalanceOut) {
        this.currentBalanceOut = currentBalanceOut;
    }

    public String getDelUserId() {
        return delUserId;
    }

    public void setDelUserId(String delUserId) {
        this.delUserId = delUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getTypeTwoLevel() {
        return typeTwoLevel;
    }

    public void setTypeTwoLevel(String typeTwoLevel) {
        this.typeTwoLevel = typeTwoLevel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The accessor pair keeps the field's own spelling, getiEdit and setiEdit, so callers must use
     * exactly these names.
     */
    public String getiEdit() {
        return iEdit;
    }

    public void setiEdit(String iEdit) {
        this.iEdit = iEdit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
