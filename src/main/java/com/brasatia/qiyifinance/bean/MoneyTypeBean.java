/*
 * Serializable currency entry; name has only a getter, so no code here sets it.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * 币种
 */
public class MoneyTypeBean implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
