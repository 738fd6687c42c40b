/*
 * Has setters only and no getters: it is filled in code and read back only by serializing its
 * amount and detail_id fields.
 */
package com.brasatia.qiyifinance.bean;

/**
 * One write-off sent back: [{"amount":"12.5","detail_id":"…"}].
 */
public class VerificationUpDataBean {

    private String amount;
    private String detail_id;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }
}
