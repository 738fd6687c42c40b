package com.brasatia.qiyifinance.bean;

/**
 * Holds two display strings, one for the left side and one for the right, each read and written
 * through its own getter and setter.
 */
public class StockFunctionBean {

    private String str_liftText;
    private String str_rightText;

    public String getStr_liftText() {
        return str_liftText;
    }

    public void setStr_liftText(String str_liftText) {
        this.str_liftText = str_liftText;
    }

    public String getStr_rightText() {
        return str_rightText;
    }

    public void setStr_rightText(String str_rightText) {
        this.str_rightText = str_rightText;
    }
}
