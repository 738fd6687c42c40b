package com.brasatia.qiyifinance.bean;

/**
 * Holds a stock item's name, price and quantity as three strings; price and quantity must be
 * parsed before any arithmetic, e.g. "2.5" times "4" gives 10.
 */
public class StockMsgBean {
    private String str_name;
    private String str_pice;
    private String str_num;

    public String getStr_name() {
        return str_name;
    }

    public void setStr_name(String str_name) {
        this.str_name = str_name;
    }

    public String getStr_pice() {
        return str_pice;
    }

    public void setStr_pice(String str_pice) {
        this.str_pice = str_pice;
    }

    public String getStr_num() {
        return str_num;
    }

    public void setStr_num(String str_num) {
        this.str_num = str_num;
    }
}
