/*
 * A mutable holder for one login result: an account type, a token and an extra string, with no
 * check on what is stored or how the three fit together.
 */
package com.braletor.lib_billing.common.bean;

public class UserInfo {
    private int accountType;
    private String token;
    private String extraStr;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }
}
