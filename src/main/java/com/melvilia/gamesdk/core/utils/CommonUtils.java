/*
 * Static helpers shared by the SDK. They read manifest meta-data, mask phone numbers and open the
 * customer service page. Their main job is to keep a "remembered accounts" list as one JSON array
 * string in private SharedPreferences. Every list operation reads the whole array, edits it in
 * memory and writes the whole array back.
 */
package com.melvilia.gamesdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.pro.bean.AccountRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtils {
    private static final String ACCOUNTS_KEY = "accounts";

    /**
     * 读取游戏清单中的 meta-data，没有时返回空串
     */
    public static String getMetaData(Context context, String key) {
        // Any missing piece gives "": no meta-data bundle, a key that is absent, or an unknown
        // package name. Non-string values such as numbers come back through String.valueOf.
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 隐藏手机号中间四位，例如 13800000000 显示为 138****0000
     */
    public static String formatPhone(String phone) {
        // Strings shorter than 11 characters, and null, are returned unchanged. Longer strings
        // keep everything from index 7 on, so a 13-character input still shows its last 6
        // characters.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 已保存的账号列表，最近登录的在前
     */
    public static List<AccountRecord> getSavedAccounts(Context context) {
        List<AccountRecord> accounts = new ArrayList<>();
        try {
            // When nothing is saved yet, the default "[]" yields an empty list. If an entry lacks
            // "username", parsing stops there and only the accounts read so far are returned.
            JSONArray array = new JSONArray(prefs(context).getString(ACCOUNTS_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString turns a missing password into "".
                accounts.add(new AccountRecord(item.getString("username"), item.optString("password")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * 把账号放到列表最前面；密码为空时保留之前保存的密码
     */
    public static void saveAccount(Context context, AccountRecord account) {
        // Example: the saved list is [a, b] and b is saved with an empty password; b keeps its old
        // password and the list becomes [b, a].
        List<AccountRecord> accounts = getSavedAccounts(context);
        String password = account.getPassword();
        int index = indexOf(accounts, account.getUsername());
        if (index >= 0) {
            if (TextUtils.isEmpty(password)) {
                password = accounts.get(index).getPassword();
            }
            accounts.remove(index);
        }
        accounts.add(0, new AccountRecord(account.getUsername(), password));
        writeAccounts(context, accounts);
    }

    public static void removeSavedAccount(Context context, String username) {
        // Storage is only rewritten when the username is actually found.
        List<AccountRecord> accounts = getSavedAccounts(context);
        int index = indexOf(accounts, username);
        if (index >= 0) {
            accounts.remove(index);
            writeAccounts(context, accounts);
        }
    }

    /**
     * 把 saved 中 accounts 没有的账号（按用户名）追加到 accounts 末尾
     */
    public static void mergeAccounts(List<AccountRecord> accounts, List<AccountRecord> saved) {
        if (accounts == null || saved == null) {
            return;
        }
        // Because accounts grows inside the loop, a username repeated in saved is only appended
        // the first time.
        for (AccountRecord record : saved) {
            if (indexOf(accounts, record.getUsername()) < 0) {
                accounts.add(record);
            }
        }
    }

    public static void openCustomerService(Activity activity) {
        WebViewActivity.start(activity, ConfigManager.getInstance().getCustomerServiceUrl());
    }

    /**
     * Uses exact, case-sensitive equality on usernames and returns the first match.
     */
    private static int indexOf(List<AccountRecord> accounts, String username) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getUsername().equals(username)) {
                return i;
            }
        }
        return -1;
    }

    private static void writeAccounts(Context context, List<AccountRecord> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord account : accounts) {
                // JSONObject.put with a null value drops the key, so a null password is stored
                // without a "password" field and is read back as "".
                array.put(new JSONObject().put("username", account.getUsername())
                        .put("password", account.getPassword()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply() writes to disk asynchronously, but the in-memory preferences are updated at
        // once, so a following getSavedAccounts sees the change.
        prefs(context).edit().putString(ACCOUNTS_KEY, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dy_saved_accounts", Context.MODE_PRIVATE);
    }
}
