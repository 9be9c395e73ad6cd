/*
 * Turns a one-key authorisation result into a phone number by posting its token, opToken and
 * operator to /mob/phone. Every number obtained this way is kept in a JSON array under key phones
 * in the dy_mob_history preferences. init must be called first: getPhoneNum refuses without the
 * stored application context, which addHistory also writes with. Results reach OnPhoneCallback as
 * the phone or as a failure code: -1 not initialised, -2 refused or malformed body, -3 request
 * error. uploadMobData reports a number and only logs the answer.
 */
package com.melvilia.mobhelper.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.callback.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键登录助手：向服务器换取手机号，并在本地保存用过的手机号（最近的在前）
 */
public class DyMobApi {
    private static final String HISTORY_KEY = "phones";
    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored rather than the passed one, so no activity is held in
        // the static field.
        appContext = context.getApplicationContext();
    }

    public static void getPhoneNum(Activity activity, DyMobVerifyResult result, final OnPhoneCallback callback) {
        if (appContext == null) {
            callback.onFailure(-1, "DyMobApi 未初始化");
            return;
        }
        ApiRequest.post("/mob/phone", new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                if (!ResponseUtils.isSuccess(body)) {
                    callback.onFailure(-2, ResponseUtils.getErrorMessage(body));
                    return;
                }
                try {
                    String phone = new JSONObject(body).getJSONObject("data").getString("phone");
                    addHistory(phone);
                    callback.onSuccess(phone);
                } catch (JSONException e) {
                    callback.onFailure(-2, ResponseUtils.getErrorMessage(null));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null exception message into the text null.
                callback.onFailure(-3, String.valueOf(ex.getMessage()));
            }
        }, "token", result.getToken(), "opToken", result.getOpToken(), "operator", result.getOperator());
    }

    public static boolean hasMobHistory(Context context) {
        return !getHistoryPhoneList(context).isEmpty();
    }

    public static List<String> getHistoryPhoneList(Context context) {
        List<String> phones = new ArrayList<>();
        try {
            // A missing entry reads as "[]" and unparseable text gives an empty list, so callers
            // never get null.
            JSONArray array = new JSONArray(prefs(context).getString(HISTORY_KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                phones.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phones;
    }

    /**
     * 上报本次登录使用的手机号
     */
    public static void uploadMobData(Activity activity, String phone) {
        ApiRequest.post("/mob/upload", new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                Log.i("mob", "upload " + ResponseUtils.getMessage(body));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("mob", "upload failed " + ex.getMessage());
            }
        }, "phone", phone);
    }

    private static void addHistory(String phone) {
        List<String> phones = getHistoryPhoneList(appContext);
        // Removing before inserting at 0 keeps a single copy, newest first: [A, B, C] plus B
        // becomes [B, A, C].
        phones.remove(phone);
        phones.add(0, phone);
        prefs(appContext).edit().putString(HISTORY_KEY, new JSONArray(phones).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("dy_mob_history", Context.MODE_PRIVATE);
    }
}
