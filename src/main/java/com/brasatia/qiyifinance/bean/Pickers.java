/*
 * Immutable picker item: the constructor sets the shown text and its id, and the private fields
 * have no setters.
 */
package com.brasatia.qiyifinance.bean;

/**
 * 滚动选择器的一项：显示文字与对应 id
 */
public class Pickers {

    private String showConetnt;
    private String showId;

    public Pickers(String showConetnt, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public String getShowId() {
        return showId;
    }
}
