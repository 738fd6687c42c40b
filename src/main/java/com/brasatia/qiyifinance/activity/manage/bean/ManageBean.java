package com.brasatia.qiyifinance.activity.manage.bean;

/**
 * An id and a name, as CustomerAdapter.updateManage applies them.
 */
public class ManageBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
