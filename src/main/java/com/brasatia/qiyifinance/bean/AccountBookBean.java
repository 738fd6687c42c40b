/*
 * Holds one book's id, name, remark, currency name and default flag. Every field is read-only
 * except the default flag.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * 账本. default_is_book "0" marks the default book.
 */
public class AccountBookBean implements Serializable {

    private String account_book_id;
    private String name;
    private String remark;
    private String currency_name;
    private String default_is_book;

    public String getAccount_book_id() {
        return account_book_id;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getDefault_is_book() {
        return default_is_book;
    }

    /**
     * This is the only setter, so the default marker can be moved between books in place without
     * rebuilding them.
     */
    public void setDefault_is_book(String default_is_book) {
        this.default_is_book = default_is_book;
    }
}
