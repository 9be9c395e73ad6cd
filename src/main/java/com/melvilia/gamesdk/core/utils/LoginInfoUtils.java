/*
 * Stores the server's login data as one raw JSON string in private preferences under a single key.
 * Passing null removes the entry. getLoginInfo returns "" when nothing is stored; readers that
 * parse it as a JSONObject then hit a JSONException.
 */
package com.melvilia.gamesdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息（服务器返回的 data，含 token）
 */
public class LoginInfoUtils {
    private static final String KEY = "login_info";

    public static void saveLoginInfo(Context context, String json) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (json == null) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, json);
        }
        editor.apply();
    }

    public static String getLoginInfo(Context context) {
        return prefs(context).getString(KEY, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dy_login_info", Context.MODE_PRIVATE);
    }
}
