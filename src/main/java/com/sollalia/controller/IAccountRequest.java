/*
 * Declares the account operations a controller offers: login, registration, activation and logout,
 * the first three taking an AccountHandler.
 */
package com.sollalia.controller;

import com.sollalia.activitys.account.AccountHandler;

public interface IAccountRequest {
    void login(AccountHandler handler, String username, String pwd);

    String register(AccountHandler handler, String username, String pwd, String mobilenumber, String verifycode);

    boolean activation(AccountHandler handler, String username);

    boolean logout();
}
