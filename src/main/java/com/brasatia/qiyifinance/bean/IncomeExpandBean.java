/*
 * Forms a tree of income and expense categories. Each node holds a name, level, two type codes, a
 * category id, a parent id and name, and a list of child nodes of the same type. A node whose
 * child list is null or empty is a leaf, so walking the tree means recursing through getChild.
 */
package com.brasatia.qiyifinance.bean;

import com.brasatia.qiyifinance.base.Bean_S_Base;

import java.util.List;

public class IncomeExpandBean extends Bean_S_Base {

    /**
     * An int flag that reads 0 until set, while level and the type codes are strings.
     */
    private int iedit;
    private String level;
    private String name;
    private String type_one_level;
    //0 营业支出, 1 营业外支出, 2 营业收入, 3 营业外收入
    private String type_two_level;
    //收支类型ID
    private String inout_category_id;
    private String pid;
    //上一级分类名字
    private String parent_name;
    //子集
    private List<IncomeExpandBean> child;

    public int getIedit() {
        return iedit;
    }

    public void setIedit(int iedit) {
        this.iedit = iedit;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType_one_level() {
        return type_one_level;
    }

    public String getType_two_level() {
        return type_two_level;
    }

    public void setType_one_level(String type_one_level) {
        this.type_one_level = type_one_level;
    }

    public String getInout_category_id() {
        return inout_category_id;
    }

    public void setInout_category_id(String inout_category_id) {
        this.inout_category_id = inout_category_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public List<IncomeExpandBean> getChild() {
        return child;
    }

    public void setChild(List<IncomeExpandBean> child) {
        this.child = child;
    }
}
