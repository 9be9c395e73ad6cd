/*
 * Immutable username/password pair for a remembered account; the password may be empty when none
 * was kept.
 */
package com.melvilia.gamesdk.pro.bean;

/**
 * 记住的账号
 */
public class AccountRecord {
    private final String username;
    private final String password;

    public AccountRecord(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
