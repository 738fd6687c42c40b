package com.brasatia.qiyifinance.bean;

/**
 * One row of the home list (local model): group tag, icon, title and amount.
 */
public class HomeModeBean {

    private String tag;
    private int mResIcon;
    private String title;
    private String num;

    public HomeModeBean(String tag, int mResIcon, String title, String num) {
        this.tag = tag;
        this.mResIcon = mResIcon;
        this.title = title;
        this.num = num;
    }

    public String getTag() {
        return tag;
    }

    public int getmResIcon() {
        return mResIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }
}
