package com.brasatia.qiyifinance.base;

import java.io.Serializable;

/**
 * The envelope of every bookkeeping reply: code 0 is success, 101 a lost session, msg is shown
 * otherwise.
 */
public class Bean_S_Base implements Serializable {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }


    public String getMsg() {
        return msg;
    }

}
