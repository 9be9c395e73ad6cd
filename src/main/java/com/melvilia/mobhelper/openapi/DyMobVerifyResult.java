/*
 * Carries the three values DyMobApi.getPhoneNum sends to the server as the fields token, opToken
 * and operator; all start as null and are set through the setters.
 */
package com.melvilia.mobhelper.openapi;

/**
 * 一键登录授权结果，用于向服务器换取手机号
 */
public class DyMobVerifyResult {
    private String operator;
    private String opToken;
    private String token;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
