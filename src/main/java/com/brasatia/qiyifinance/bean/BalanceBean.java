/*
 * Carries one bookkeeping entry: the ids of its account book, department, account, project,
 * customer or supplier and staff, plus its amount, dates, type codes, remark and invoicing flag.
 * Ids and codes are ints that read 0 until set, except inout_category_id, which starts at -1. The
 * amount and the three date fields stay strings. It implements Serializable, so a whole entry can
 * be written with Java serialization, for example into a Bundle.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing a field makes copies serialized earlier unreadable.
 */
public class BalanceBean extends Bean_S_Base implements Serializable{
    private int detail_id;
    private int operator;
    //账簿
    private int account_book_id;
    //部门
    private int department_id;
    //实扣
    private String amount;
    //摊销月份
    private int amortize_month;
    //父分类账目
    private int parent_detail_id;
    //发生日期
    private String detail_date;
    //类型
    private int detail_type;
    //单据编号
    private int detail_no;
    //备注
    private String remark;
    //收支类型
    private int inout_type;
    //收支主类
    private int inout_category_id=-1;
    //操作时间
    private String update_time;
    //账户
    private int account_id;
    //项目
    private int project_id;
    //客户或供应商
    private int customer_supplier_id;
    //经办人
    private int staff_id;
    //是否开票
    private int is_invoicing;
    //新增时间
    private String add_time;

    /**
     * Like the other int codes, it reads 0 until setFrom_type is called.
     */
    private int from_type;

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getAccount_book_id() {
        return account_book_id;
    }

    public void setAccount_book_id(int account_book_id) {
        this.account_book_id = account_book_id;
    }

    public int getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(int department_id) {
        this.department_id = department_id;
    }

    public int getDetail_type() {
        return detail_type;
    }

    public void setDetail_type(int detail_type) {
        this.detail_type = detail_type;
    }

    public int getDetail_no() {
        return detail_no;
    }

    public void setDetail_no(int detail_no) {
        this.detail_no = detail_no;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getInout_category_id() {
        return inout_category_id;
    }

    public void setInout_category_id(int inout_category_id) {
        this.inout_category_id = inout_category_id;
    }

    public int getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(int detail_id) {
        this.detail_id = detail_id;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getAmortize_month() {
        return amortize_month;
    }

    public void setAmortize_month(int amortize_month) {
        this.amortize_month = amortize_month;
    }

    public int getParent_detail_id() {
        return parent_detail_id;
    }

    public void setParent_detail_id(int parent_detail_id) {
        this.parent_detail_id = parent_detail_id;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getInout_type() {
        return inout_type;
    }

    public void setInout_type(int inout_type) {
        this.inout_type = inout_type;
    }

    public int getCustomer_supplier_id() {
        return customer_supplier_id;
    }

    public void setCustomer_supplier_id(int customer_supplier_id) {
        this.customer_supplier_id = customer_supplier_id;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public int getIs_invoicing() {
        return is_invoicing;
    }

    public void setIs_invoicing(int is_invoicing) {
        this.is_invoicing = is_invoicing;
    }

    public String getDetail_date() {
        return detail_date;
    }

    public void setDetail_date(String detail_date) {
        this.detail_date = detail_date;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
