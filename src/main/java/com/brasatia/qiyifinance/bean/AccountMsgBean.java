/*
 * Holds one money entry as plain values: an int detail type, plus the in/out type, day,
 * first-level category name and amount, which are all strings.
 */
package com.brasatia.qiyifinance.bean;

public class AccountMsgBean {
    private int detailType;

    private String inoutType;
    private String strDay;

    //一级分类名
    private String strTypeName;

    /**
     * The amount is kept as text, so it can be shown exactly as it was set, but it must be parsed
     * before it is summed or compared.
     */
    private String strMoney;

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public String getInoutType() {
        return inoutType;
    }

    public void setInoutType(String inoutType) {
        this.inoutType = inoutType;
    }

    public String getStrDay() {
        return strDay;
    }

    public void setStrDay(String strDay) {
        this.strDay = strDay;
    }

    public String getStrTypeName() {
        return strTypeName;
    }

    public void setStrTypeName(String strTypeName) {
        this.strTypeName = strTypeName;
    }

    public String getStrMoney() {
        return strMoney;
    }

    public void setStrMoney(String strMoney) {
        this.strMoney = strMoney;
    }
}
