/*
 * Holds a name, number, date and price as four private strings with no accessors.
 */
package com.brasatia.qiyifinance.bean;

public class StockDocketBean {
    /**
     * 出入库单
     */
    private String str_name;
    private String str_number;
    private String str_date;
    private String str_pice;
}
