/*
 * Serializable project record. id and name have setters, so rows such as the "-1" entry can be
 * built by hand; notes has only a getter and stays null on such rows.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * 项目. project_id "-1" is the "不选择" row of the pickers.
 */
public class ProjectBean implements Serializable {

    private String project_id;
    private String project_name;
    private String notes;

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getNotes() {
        return notes;
    }
}
