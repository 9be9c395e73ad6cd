/*
 * Sends the player to the one-key login failure dialog for the given activity.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;

import com.melvilia.gamesdk.pro.login2.MobLoginFailDialog;

/**
 * 一键登录失败后的处理
 */
public class LoginFailureHandler {

    public static void handle(Activity activity) {
        MobLoginFailDialog.show(activity);
    }
}
