/*
 * Runs the SMS code login page and serves as the base for the password-reset page. Both buttons
 * validate the phone through checkedPhone. The code button asks the server for a code of
 * getCodeType's type and starts a 60-second countdown only when the server accepts. The submit
 * button also needs a non-empty code before it calls submit. Subclasses change behaviour by
 * overriding getCodeType and submit. initListener uses views found in initView, and dismiss
 * cancels the timer made in initData, so both of those must have run first.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.callback.RequestCallback;

/**
 * 短信验证码登录
 */
public class PhoneLoginPage extends BaseDialog {
    /**
     * Package-visible so that FindPasswordDialog can prefill the number.
     */
    EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeText, countText, submitText;
    private View backIcon;
    private CountDownTimer countTimer;

    public PhoneLoginPage(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutName() {
        return "dy_phone_login_layout";
    }

    @Override
    public void initView() {
        phoneEdit = (EditText) findViewByName("telephone_et");
        codeEdit = (EditText) findViewByName("verify_code_et");
        getCodeText = (TextView) findViewByName("get_tel_verify_code_tv");
        countText = (TextView) findViewByName("time_count_tv");
        submitText = (TextView) findViewByName("submit_tv");
        backIcon = findViewByName("back_iv");
    }

    @Override
    public void initData() {
        // 60 秒后才能重新获取验证码
        countTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long time) {
                getCodeText.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                countText.setText(time / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                getCodeText.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void initListener() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AccountLoginDialog.launch(getActivity());
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                // The countdown starts only on a success body, so a refused or failed request
                // leaves the button usable at once.
                new ApiRequest().sendVerifyCode(getCodeType(), phone, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (ResponseUtils.isSuccess(result)) {
                            countTimer.start();
                            ToastUtils.show(ResponseUtils.getMessage(result));
                        } else {
                            ToastUtils.show(ResponseUtils.getErrorMessage(result));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showError(ex);
                    }
                });
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                if (phone == null) {
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                // Only emptiness is checked here; whether the code is right is left to the server.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入验证码！");
                    return;
                }
                submit(phone, code);
            }
        });
    }

    /**
     * Code type sent with the code request; FindPasswordDialog returns findPassword instead.
     */
    String getCodeType() {
        return "smsLogin";
    }

    void submit(String phone, String code) {
        LoadingUtils.showLoading(getActivity());
        // An empty password and login type 3 go to the shared callback, which closes this page
        // only on a successful login.
        new ApiRequest().loginByCode(phone, code, new AccountLoginCallback(getActivity(), "", "3", this));
    }

    /**
     * 与语音登录相同的号码检查，不通过时提示并返回 null
     */
    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码！");
            return null;
        } else if (!phone.startsWith("1") || phone.length() != 11) {
            ToastUtils.show("请输入正确的手机号码！");
            return null;
        }
        return phone;
    }

    @Override
    public void dismiss() {
        // Cancels before closing so that a running countdown stops updating this page's views;
        // countTimer is null until initData has run.
        countTimer.cancel();
        super.dismiss();
    }

    public static void show(Activity activity) {
        DialogUtils.showDialog(activity, new PhoneLoginPage(activity));
    }
}
