package com.brasatia.qiyifinance.activity.manage.bean;

/**
 * One exchange rate row: currency name, rate and its date.
 */
public class ParitiesSettingBean {

    private String name;
    private String money;
    private String time;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
