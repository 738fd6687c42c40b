/*
 * Holds one customer or supplier contact record, with every field stored as a string, including
 * its ids, type, operator and times. It can be created empty and filled through setters, or filled
 * in one step by the twelve-argument constructor.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

public class ContactCompanyBean extends Bean_S_Base {
    /**
     * The ids here are strings, while BalanceBean keeps customer_supplier_id and account_book_id
     * as ints, so a value moved between the two must be converted, e.g. Integer.parseInt("12")
     * gives 12.
     */
    private String customer_supplier_id;
    private String add_time;
    private String linkman;
    private String company;
    private String telephone;
    private String notes;
    private String type;
    private String email;
    private String account_book_id;
    private String operator;
    /**
     * delete_time and idel are stored as given; nothing in this class treats a set value as
     * marking the record deleted.
     */
    private String delete_time;
    private String idel;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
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

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getDelete_time() {
        return delete_time;
    }

    public void setDelete_time(String delete_time) {
        this.delete_time = delete_time;
    }

    public String getIdel() {
        return idel;
    }

    public void setIdel(String idel) {
        this.idel = idel;
    }

    /**
     * Arguments are positional and all strings, so passing two in swapped order (say linkman and
     * company) still compiles; callers must follow the order of the signature exactly.
     */
    public ContactCompanyBean(String customer_supplier_id, String add_time, String linkman, String company, String telephone, String notes, String type, String email, String account_book_id, String operator, String delete_time, String idel) {
        this.customer_supplier_id = customer_supplier_id;
        this.add_time = add_time;
        this.linkman = linkman;
        this.company = company;
        this.telephone = telephone;
        this.notes = notes;
        this.type = type;
        this.email = email;
        this.account_book_id = account_book_id;
        this.operator = operator;
        this.delete_time = delete_time;
        this.idel = idel;
    }

    /**
     * Leaves every field null; this constructor has to be written out because declaring the full
     * constructor removes Java's implicit no-argument one.
     */
    public ContactCompanyBean() {
    }
}
