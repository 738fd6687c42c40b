package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * An account as picked for a ledger entry (reply "data" of the account picker).
 */
public class AccountBean implements Serializable {

    private String accountId;
    private String name;
    private String typeTwoLevel;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeTwoLevel() {
        return typeTwoLevel;
    }

    public void setTypeTwoLevel(String typeTwoLevel) {
        this.typeTwoLevel = typeTwoLevel;
    }
}
