/*
 * Combines a customer or supplier's contact fields with the figures of one entry tied to them:
 * amount, verAmount, surplusAmount, date, remark, number and id. Money values are strings except
 * verAmount, which is an int. The type field is an int here, while ContactCompanyBean keeps the
 * same field as a string.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

//客户
public class CustomerBean extends Bean_S_Base {
    /**
     * amount and surplusAmount are text but verAmount is an int, so a comparison needs a parse
     * first, e.g. new BigDecimal("150.50") against 100; an int cannot carry a fractional part.
     */
    private String amount;
    private int verAmount;
    private String accountCategory;
    private String surplusAmount;
    private String detailDate;
    private String remark;
    /**
     * detailNo and detailId are ints that read 0 until set, so an unset bean cannot be told apart
     * from one whose id is 0.
     */
    private int detailNo;
    private int detailId;
    /**
     * The contact ids are strings here, in contrast to the int ids in BalanceBean; convert them
     * with Integer.parseInt when moving values between the two.
     */
    private String customer_supplier_id;
    private String add_time;
    private String linkman;
    private String company;
    private String telephone;
    private String notes;
    /**
     * An int that defaults to 0, so an unset bean reports type 0.
     */
    private int type;
    private String email;
    private String account_book_id;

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

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public String getCustomer_supplier_id() {
        return customer_supplier_id;
    }

    public void setCustomer_supplier_id(String customer_supplier_id) {
        this.customer_supplier_id = customer_supplier_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount_book_id() {
        return account_book_id;
    }

    public void setAccount_book_id(String account_book_id) {
        this.account_book_id = account_book_id;
    }
}
