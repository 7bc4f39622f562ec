/*
 * Prepares the inputs for each account request. login chooses which field the username fills and
 * collects it with the password into a parameter map. activation builds a URL from the
 * registration address, passing the username as the mobile number. Every URL comes from
 * Configurations.getUrl, so all of them share its prefix.
 */
package com.sollalia.controller;

import com.sollalia.activitys.account.AccountHandler;
import com.sollalia.config.Configurations;
import com.sollalia.config.PropertiesKey;
import com.sollalia.utils.GjtcUtils;

import java.util.HashMap;
import java.util.Map;

public class Account implements IAccountRequest {

    @Override
    public void login(AccountHandler handler, String username, String pwd) {
        String loginfield = "username";
        // The email test runs first, so a name that passes both tests is sent as email; a name
        // that passes neither stays a plain username.
        if (GjtcUtils.isEmail(username))
            loginfield = "email";
        else if (GjtcUtils.isPhoneNumber(username))
            loginfield = "mobile";

        Map<String, String> param = new HashMap<String, String>();
        param.put("loginfield", loginfield);
        param.put("username", username);
        param.put("password", pwd);

        String url = Configurations.getUrl(PropertiesKey.URL_LOGIN) + "&";
    }

    @Override
    public String register(AccountHandler handler, String username, String pwd, String mobilenumber, String verifycode) {
        return null;
    }

    @Override
    public boolean activation(AccountHandler handler, String username) {
        String url = Configurations.getUrl(PropertiesKey.URL_REGISTER);
        url += "&action=sendActivationCode&mobileNum=" + username;// 发送短信验证码
        return false;
    }

    @Override
    public boolean logout() {
        return false;
    }
}
