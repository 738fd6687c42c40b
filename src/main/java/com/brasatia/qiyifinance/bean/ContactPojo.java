package com.brasatia.qiyifinance.bean;

/**
 * EventBus event: the contacts of type ("0" 客户, "1" 供应商, "2" 员工) changed.
 */
public class ContactPojo {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
