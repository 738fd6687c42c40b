/*
 * Carries one entry's fields as Strings, pairing ids with display names for account, staff,
 * department and project. Serializable lets an entry travel as an Intent extra. Only imgUrl and
 * the select flag can be changed after creation.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * One ledger entry (a row of /detail/... lists). A bean made with the no-arg constructor is the
 * lists' "load more" row: its detailId is "" and its accountId and customerSupplierId are null,
 * and the adapters test for exactly that.
 */
public class AccountDetailBean implements Serializable {

    /**
     * The "" initial value is what keeps a no-arg bean's detailId non-null. Parsed entries replace
     * it with their own value.
     */
    private String detailId = "";
    private String detailType;
    private String detailTypeName;
    private String detailDate;
    private String amount;
    private String balance;
    /**
     * inoutType is kept as a String, so callers compare it as text, not as a number.
     */
    private String inoutType;
    private String accountId;
    private String accountName;
    private String categoryName;
    private String customerSupplierId;
    private String linkman;
    private String staffId;
    private String staffor;
    private String departmentId;
    private String departmentName;
    private String projectId;
    private String projectName;
    private String remark;
    private String imgUrl;
    /**
     * isDefault has only a getter, so it keeps whatever value the bean was populated with.
     */
    private boolean isDefault;
    /**
     * select is the only boolean with a setter, and it starts false for every new bean, including
     * the load-more row.
     */
    private boolean select;

    public String getDetailId() {
        return detailId;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getDetailTypeName() {
        return detailTypeName;
    }

    public String getDetailDate() {
        return detailDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getInoutType() {
        return inoutType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCustomerSupplierId() {
        return customerSupplierId;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffor() {
        return staffor;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getRemark() {
        return remark;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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
}
