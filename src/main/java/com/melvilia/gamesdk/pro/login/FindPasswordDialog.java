/*
 * Reuses the SMS login page's phone check, code request and countdown for a password reset, and
 * adds a new-password field. It asks for codes of type findPassword and, on submit, sends phone,
 * code and new password to resetPassword instead of logging in. After a successful reset it shows
 * the server's message, closes itself and opens the account login dialog; any failure leaves it
 * open.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;
import android.widget.EditText;

import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.callback.RequestCallback;

/**
 * 找回密码：手机号、短信验证码与新密码，重置后回到账号登录
 */
public class FindPasswordDialog extends PhoneLoginPage {
    private final String phone;
    private EditText passwordEdit;

    public FindPasswordDialog(Activity activity, String phone) {
        super(activity);
        this.phone = phone;
    }

    @Override
    public String getLayoutName() {
        return "dy_find_password_layout";
    }

    @Override
    public void initView() {
        // super.initView must run first, so that phoneEdit and the shared views exist before the
        // extra field is looked up.
        super.initView();
        passwordEdit = (EditText) findViewByName("password_et");
    }

    @Override
    public void initData() {
        // super.initData creates the countdown timer that dismiss later cancels; the passed phone,
        // which may be empty, is then prefilled.
        super.initData();
        phoneEdit.setText(phone);
    }

    @Override
    String getCodeType() {
        return "findPassword";
    }

    @Override
    void submit(String phone, String code) {
        String password = passwordEdit.getText().toString().trim();
        // Length is measured after trim, so " 12345 " is refused and "123456" passes; this check
        // runs before any request is sent.
        if (password.length() < 6) {
            ToastUtils.show("密码至少需要6位以上");
            return;
        }
        LoadingUtils.showLoading(getActivity());
        new ApiRequest().resetPassword(phone, code, password, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingUtils.dismissLoading();
                if (ResponseUtils.isSuccess(result)) {
                    ToastUtils.show(ResponseUtils.getMessage(result));
                    dismiss();
                    AccountLoginDialog.launch(getActivity());
                } else {
                    ToastUtils.show(ResponseUtils.getErrorMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtils.dismissLoading();
                ToastUtils.showError(ex);
            }
        });
    }

    public static void show(Activity activity, String phone) {
        DialogUtils.showDialog(activity, new FindPasswordDialog(activity, phone));
    }
}
