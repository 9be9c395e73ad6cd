/*
 * Runs a phone login in which the verification code arrives by voice call. A get-code tap checks
 * the number and asks the server for a "voiceLogin" code; on success a 90-second timer replaces
 * the get-code button with a countdown. A login tap checks the number, code and agreement box,
 * then sends the number and code to loginByCode with an AccountLoginCallback. Focus and text
 * listeners switch icons, underline colours and clear buttons, and cancelling the dialog reports a
 * login cancel to SessionManager. The listeners and timer callbacks use views found in initView,
 * and dismiss needs the timer from initData.
 */
package com.melvilia.gamesdk.pro.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.core.utils.ConfigManager;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.callback.RequestCallback;
import com.melvilia.gamesdk.pro.login.AccountLoginCallback;
import com.melvilia.gamesdk.pro.login.FindPasswordDialog;
import com.melvilia.gamesdk.pro.session.SessionManager;

/**
 * 语音登录
 */
public class VoiceLoginDialog extends BaseDialog {
    /**
     * Filled in initView by resource name; every listener and the timer callbacks read these
     * fields.
     */
    private ImageView accountIcon, clearPhoneIcon, clearCodeIcon, codeIcon;
    private EditText phoneEdit, codeEdit;
    private TextView getCodeText, countText, loginText, sendMsgTipsText, findPasswordText, protocolText;
    /**
     * Created in initData and started only after a code request succeeds; dismiss cancels it so no
     * tick touches this dialog's views after it closes.
     */
    private ResendCodeTimer countTimer;
    private CheckBox agreeCheckBox;
    private ImageView backIcon;
    private View protocolLayout, accountLine, codeLine;

    public VoiceLoginDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void dismiss() {
        // Calling cancel before the dialog is dismissed stops the countdown; it relies on initData
        // having already created the timer.
        countTimer.cancel();
        super.dismiss();
    }

    @Override
    public void initData() {
        // Total 90 000 ms with one tick per 1000 ms, so the countdown shows about 90 down to 1
        // seconds before onFinish restores the button.
        countTimer = new ResendCodeTimer(90 * 1000, 1000);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Back closes this dialog and restarts the one-tap verification flow through
        // MobLoginHelper.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                MobLoginHelper.startVerify(getActivity());
            }
        });
        findPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over whatever is typed in the phone field, even if it is empty or invalid,
                // and only then closes this dialog.
                FindPasswordDialog.show(getActivity(), phoneEdit.getText().toString());
                dismiss();
            }
        });
        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                // The tip names the number that was just called, so it is hidden once that number
                // is cleared.
                sendMsgTipsText.setVisibility(View.GONE);
                findPasswordText.setVisibility(View.GONE);
            }
        });
        clearCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeEdit.setText("");
            }
        });
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, then format (must start with "1" and be
                // exactly 11 characters, so "13800000000" passes and a 10-digit number fails),
                // then empty code, then the agreement box. These checks use untrimmed text;
                // submitLogin repeats the number and code checks on trimmed text.
                String phoneNumber = phoneEdit.getText().toString();
                String verifyCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show("请输入手机号码！");
                    return;
                } else if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
                    if (TextUtils.isEmpty(verifyCode)) {
                        ToastUtils.show("请输入验证码！");
                        return;
                    }
                } else {
                    ToastUtils.show("请输入正确的手机号码！");
                    return;
                }
                // Agreement is checked only on this path; submitLogin and requestVoiceCode do not
                // look at the box.
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.show("请先阅读并同意《用户协议》与《隐私协议》");
                    return;
                }
                submitLogin();
            }
        });
        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVoiceCode();
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(getActivity(), ConfigManager.getInstance().getAgreementUrl());
            }
        });

        // While focused, the field shows the selected icon and blue underline, and the clear icon
        // appears only if text is present. Losing focus always hides the clear icon and restores
        // the grey style.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit.getText().length() > 0) {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIcon.setVisibility(View.GONE);
                    }
                    accountIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_account_sel"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                    accountIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_account_nor"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (codeEdit.getText().length() > 0) {
                        clearCodeIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearCodeIcon.setVisibility(View.GONE);
                    }
                    codeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_verify_code_sel"));
                    codeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                    codeIcon.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_verify_code_nor"));
                    codeLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // Any edit to the number hides the call tip and the find-password link, since both refer
        // to the number used before the edit.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The hasFocus test keeps the clear icon hidden when text changes while another
                // field has focus.
                if (charSequence != null && charSequence.length() > 0 && phoneEdit.hasFocus()) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
                sendMsgTipsText.setVisibility(View.GONE);
                findPasswordText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && charSequence.length() > 0 && codeEdit.hasFocus()) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Only cancel, not a plain dismiss(), reaches this listener, so the back and close paths
        // that call dismiss() do not report a login cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SessionManager.getInstance().onLoginCancel();
            }
        });
    }

    private void submitLogin() {
        // Trimming means " 13800000000 " is accepted here even though the click handler checked
        // the untrimmed text.
        final String phoneNumber = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show("请输入手机号码！");
            return;
        } else if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {

        } else {
            ToastUtils.show("请输入正确的手机号码！");
            return;
        }
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("请输入短信验证码！");
            return;
        }
        verifyLoginCode(phoneNumber, code);
    }

    private void verifyLoginCode(String phone, String code) {
        // The loading shown here is left to AccountLoginCallback to close; the dialog itself is
        // passed along with the fixed "" and "3" arguments.
        LoadingUtils.showLoading(getContext());
        new ApiRequest().loginByCode(phone, code, new AccountLoginCallback(getActivity(), "", "3", this));
    }

    /**
     * 语音登录
     */
    private void requestVoiceCode() {
        // Same number rules as login: non-empty, starts with "1", exactly 11 characters after
        // trimming.
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("请输入手机号码！");
            return;
        } else if (phone.startsWith("1") && phone.length() == 11) {

        } else {
            ToastUtils.show("请输入正确的手机号码！");
            return;
        }
        // On success the timer starts, the find-password link is hidden and the tip shows the
        // called number in orange through an Html font tag. A failed response only shows the
        // server's error message and leaves the button usable.
        new ApiRequest().sendVerifyCode("voiceLogin", phone, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingUtils.dismissLoading();
                if (ResponseUtils.isSuccess(result)) {
                    // Starting the timer hides the get-code button on its first tick, so another
                    // code cannot be requested until onFinish shows it again.
                    countTimer.start();
                    sendMsgTipsText.setVisibility(View.VISIBLE);
                    findPasswordText.setVisibility(View.GONE);
                    String msg = "开始向<font color='#ff9900'>" + phone + "</font>拨打语音电话，请注意接听并记录验证码。";
                    sendMsgTipsText.setText(Html.fromHtml(msg));
                    ToastUtils.show(ResponseUtils.getMessage(result));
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


    @Override
    public String getLayoutName() {
        return "dy_login_mob_sound_msg_layout";
    }

    @Override
    public void initView() {
        // These names must match view ids in the layout named by getLayoutName, because lookups go
        // by string rather than by generated id.
        phoneEdit = (EditText) findViewByName("telephone_et");
        codeEdit = (EditText) findViewByName("verify_code_et");
        getCodeText = (TextView) findViewByName("get_tel_verify_code_tv");
        countText = (TextView) findViewByName("time_count_tv");
        loginText = (TextView) findViewByName("register_tv");
        sendMsgTipsText = (TextView) findViewByName("send_msg_tips_tv");
        findPasswordText = (TextView) findViewByName("find_password_tv");
        agreeCheckBox = (CheckBox) findViewByName("agree_ck");
        protocolText = (TextView) findViewByName("protrocal_tv");
        // Underlines the find-password link.
        findPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPasswordText.getPaint().setAntiAlias(true);
        clearPhoneIcon = (ImageView) findViewByName("clear_username_iv");
        clearCodeIcon = (ImageView) findViewByName("clear_verify_code_iv");
        accountIcon = (ImageView) findViewByName("account_iv");
        accountLine = findViewByName("account_bottom_line");
        codeIcon = (ImageView) findViewByName("verify_code_iv");
        codeLine = findViewByName("verify_code_bottom_line");
        backIcon = (ImageView) findViewByName("back_iv");
        protocolLayout = findViewByName("protocol_layout");
    }

    /**
     * 显示语音登录页面
     */
    public static void showVoiceLogin(Activity activity) {
        // The only factory here: each call builds a new dialog and hands it to DialogUtils to
        // show.
        DialogUtils.showDialog(activity, new VoiceLoginDialog(activity));
    }

    /**
     * 重新获取验证码计时
     */
    private class ResendCodeTimer extends CountDownTimer {
        ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Finishing restores the get-code button and hides the countdown, call tip and
            // find-password link.
            if (getCodeText != null) {
                getCodeText.setText("获取验证码");
                getCodeText.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
                sendMsgTipsText.setVisibility(View.GONE);
                findPasswordText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTick(long time) {
            if (getCodeText != null) {
                // Integer division drops the fraction: 45 300 ms left shows "45秒".
                String value = time / 1000 + "秒";
                getCodeText.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                countText.setText(value);
            }
        }
    }
}
