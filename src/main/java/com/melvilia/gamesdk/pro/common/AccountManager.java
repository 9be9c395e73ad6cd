/*
 * Singleton that updates the saved login JSON after a phone number is bound, adding or overwriting
 * its "phone" field.
 */
package com.melvilia.gamesdk.pro.common;

import android.content.Context;

import com.melvilia.gamesdk.core.utils.LoginInfoUtils;
import com.melvilia.gamesdk.pro.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录账号的信息
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * 绑定手机成功后写入保存的登录信息
     */
    public void onPhoneBound(String phone) {
        // Preferences are read through the Activity that SessionManager reports as current, not
        // through ConfigManager's context.
        Context context = SessionManager.getInstance().getCurrentActivity();
        try {
            // If no login is saved, parsing "" throws a JSONException, and nothing is written.
            JSONObject info = new JSONObject(LoginInfoUtils.getLoginInfo(context));
            LoginInfoUtils.saveLoginInfo(context, info.put("phone", phone).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
