/*
 * Serializable user record. username, showname and email can be set in code, but level has only a
 * getter, so on a hand-built instance it stays null and never equals "0", the main-user value.
 */
package com.brasatia.qiyifinance.bean;

import java.io.Serializable;

/**
 * 用户（主账号及子账号）. level "0" is the main user.
 */
public class NormalUserBean implements Serializable {

    private String username;
    private String showname;
    private String email;
    private String level;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLevel() {
        return level;
    }
}
