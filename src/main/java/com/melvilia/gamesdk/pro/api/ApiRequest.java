/*
 * Login-server client. Each call turns named parameters into a URL-encoded form body and POSTs it
 * to the configured server URL plus an endpoint path. The work runs on a fresh background thread,
 * and the outcome is posted back to the main thread. The body of a 200 response is delivered as-is
 * to onSuccess, without checking the server's own code; a network failure or non-200 status goes
 * to onError.
 */
package com.melvilia.gamesdk.pro.api;

import android.os.Handler;
import android.os.Looper;

import com.melvilia.gamesdk.core.utils.ConfigManager;
import com.melvilia.gamesdk.core.utils.LoginInfoUtils;
import com.melvilia.gamesdk.pro.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 登录服务器接口：在后台线程 POST 表单到 custom-ServerUrl，结果在主线程回调
 */
public class ApiRequest {
    /**
     * Bound to the main looper, so callbacks always run on the UI thread whatever thread called
     * post.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public void accountLogin(String account, String password, RequestCallback<String> callback) {
        post("/login/account", callback, "username", account, "password", password);
    }

    /**
     * type：1 一键登录，2 历史手机号登录
     */
    public void phoneLogin(String phone, String type, RequestCallback<String> callback) {
        post("/login/phone", callback, "phone", phone, "type", type);
    }

    public void loginByCode(String phone, String code, RequestCallback<String> callback) {
        post("/login/code", callback, "phone", phone, "code", code);
    }

    public void sendVerifyCode(String type, String phone, RequestCallback<String> callback) {
        post("/code/send", callback, "type", type, "phone", phone);
    }

    public void resetPassword(String phone, String code, String password, RequestCallback<String> callback) {
        post("/password/reset", callback, "phone", phone, "code", code, "password", password);
    }

    /**
     * 把手机号绑定到当前登录的账号，账号由保存的登录 token 确定
     */
    public static void reqMobBindPhone(String phone, RequestCallback<String> callback) {
        // Stays "" when no login is saved: getLoginInfo then returns "", which new JSONObject
        // rejects with a JSONException.
        String token = "";
        try {
            token = new JSONObject(LoginInfoUtils.getLoginInfo(ConfigManager.getInstance().getContext()))
                    .optString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("/phone/bind", callback, "phone", phone, "token", token);
    }

    /**
     * params 为成对的参数名与参数值
     */
    public static void post(final String path, final RequestCallback<String> callback, final String... params) {
        // The URL is built when the call is made. With no ServerUrl configured it is just the
        // path, new URL fails with a MalformedURLException, and the error reaches onError.
        final String url = ConfigManager.getInstance().getServerUrl() + path;
        // One new thread per request, with no pooling or ordering between concurrent requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(url, params);
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final IOException e) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // ApiRequest always passes false as the second argument of onError.
                            callback.onError(e, false);
                        }
                    });
                }
            }
        }).start();
    }

    private static String request(String url, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Reads params as name/value pairs; a trailing name without a value is ignored. Example:
        // ("phone", "138", "type", "1") gives "phone=138&type=1".
        for (int i = 0; i + 1 < params.length; i += 2) {
            // Only values are URL-encoded, as UTF-8, and a null value becomes an empty value;
            // names are appended as given.
            form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each time out after 10 seconds, which surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including redirects and other 2xx codes, becomes an
            // IOException such as "HTTP 500".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the response in 4096-byte chunks until end of stream, then decodes the whole
            // body as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            // Runs on success and on every exception thrown after the connection is opened.
            connection.disconnect();
        }
    }
}
