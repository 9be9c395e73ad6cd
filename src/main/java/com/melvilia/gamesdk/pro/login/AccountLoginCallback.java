/*
 * Handles the server's answer to a login request for the login pages that use it. On a success
 * body it tags the user data with the login type, stores it as the login info, remembers the
 * username and password in AccountStore and CommonUtils, closes the page, and only then passes the
 * data to SessionManager, which forwards it to the game. A refused body, malformed JSON or a
 * request error only shows a toast, so the page stays open for another try.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.LoginInfoUtils;
import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.bean.AccountRecord;
import com.melvilia.gamesdk.pro.callback.RequestCallback;
import com.melvilia.gamesdk.pro.db.AccountStore;
import com.melvilia.gamesdk.pro.session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各种登录方式共用的登录结果处理：成功时保存登录信息与账号并通知游戏，失败时提示，弹窗保留
 */
public class AccountLoginCallback implements RequestCallback<String> {
    private final Activity activity;
    private final String password;
    /**
     * 1 历史手机号登录，2 账号密码登录，3 一键或验证码登录；随用户信息交给游戏
     */
    private final String loginType;
    private final BaseDialog dialog;

    /**
     * password may be empty, and dialog may be null, in which case nothing is closed.
     */
    public AccountLoginCallback(Activity activity, String password, String loginType, BaseDialog dialog) {
        this.activity = activity;
        this.password = password;
        this.loginType = loginType;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(String result) {
        LoadingUtils.dismissLoading();
        // The loading indicator is dismissed before this check, so it also disappears on a
        // refusal.
        if (!ResponseUtils.isSuccess(result)) {
            ToastUtils.show(ResponseUtils.getErrorMessage(result));
            return;
        }
        try {
            // put returns the same object, so userInfo is the data object with loginType added,
            // e.g. {"username":"player1",...,"loginType":"2"}; this same text goes both to storage
            // and to the game.
            JSONObject userInfo = new JSONObject(result).getJSONObject("data").put("loginType", loginType);
            LoginInfoUtils.saveLoginInfo(activity, userInfo.toString());
            // 密码为空（手机号登录）时保留之前记住的密码
            AccountRecord account = new AccountRecord(userInfo.getString("username"), password);
            AccountStore.getInstance(activity).saveAccount(account);
            CommonUtils.saveAccount(activity, account);
            // The page is closed before the game is told about the login.
            if (dialog != null) {
                dialog.dismiss();
            }
            SessionManager.getInstance().onLoginSuccess(userInfo.toString());
        } catch (JSONException e) {
            // A body without a data object or without a username string lands here; the toast uses
            // the generic error text for a null body.
            ToastUtils.show(ResponseUtils.getErrorMessage(null));
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LoadingUtils.dismissLoading();
        ToastUtils.showError(ex);
    }
}
