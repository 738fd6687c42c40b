/*
 * Serializable department record. id and name have setters, so rows such as the "-1" entry can be
 * built by hand; notes has only a getter, so hand-built rows leave it null.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * 部门. department_id "-1" is the "不选择" row of the pickers.
 */
public class DepartmentBean implements Serializable {

    private String department_id;
    private String department_name;
    private String notes;

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getNotes() {
        return notes;
    }
}
