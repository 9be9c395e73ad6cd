/*
 * Reads the server's JSON envelope. A body that is null or not valid JSON is treated as failed,
 * with an empty message.
 */
package com.melvilia.gamesdk.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回：{"code":0,"msg":"…","data":{…}}，code 为 0 即成功
 */
public class ResponseUtils {

    public static boolean isSuccess(String body) {
        JSONObject json = parse(body);
        // A missing or non-numeric "code" falls back to -1, so the response counts as failed.
        return json != null && json.optInt("code", -1) == 0;
    }

    public static String getMessage(String body) {
        JSONObject json = parse(body);
        return json == null ? "" : json.optString("msg");
    }

    public static String getErrorMessage(String body) {
        String msg = getMessage(body);
        // Used for user-facing errors: an empty or absent "msg" is replaced by a generic retry
        // message.
        return msg.isEmpty() ? "请求失败，请稍后重试" : msg;
    }

    private static JSONObject parse(String body) {
        try {
            return body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
