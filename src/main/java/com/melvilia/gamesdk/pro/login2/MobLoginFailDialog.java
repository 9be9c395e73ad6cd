/*
 * Dialog shown after a one-tap login attempt fails, offering account-and-password login, a retry
 * of one-tap login, voice verification and a close icon. initView looks the views up by resource
 * name, initData adjusts them, and initListener wires the clicks, so initView must come first.
 * initData hides the account-login and customer-service entries; they still get listeners, but a
 * GONE view cannot be tapped, so those handlers only act if the entries are made visible again.
 */
package com.melvilia.gamesdk.pro.login2;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.gamesdk.pro.session.SessionManager;

/**
 *@Description: 秒验登录失败弹窗
 */
public class MobLoginFailDialog extends BaseDialog {
    private TextView accountPasswordLoginText;
    private Button resumeLoginButton;
    private TextView accountLoginText;
    private TextView kefuText;
    private ImageView closeIcon;
    /**
     * Entry that switches to voice-code login through VoiceLoginDialog.
     */
    private TextView soundVerifyText;

    public MobLoginFailDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutName() {
        return "dy_login_mob_fail_layout";
    }

    @Override
    public void initData() {
        this.accountLoginText.setVisibility(View.GONE);
        this.kefuText.setVisibility(View.GONE);
        // ORs the underline into the existing paint flags so the other flags are kept.
        this.soundVerifyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | this.soundVerifyText.getPaintFlags());
    }

    @Override
    public void initListener() {
        this.accountPasswordLoginText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountLoginDialog.launch(getActivity());
                        close();
                    }
                });
        this.resumeLoginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Support is checked before retrying. When unsupported, only a toast is
                        // shown and the dialog stays open, so the user can still pick another way
                        // in.
                        if (!MobLoginHelper.isVerifySupported()) {
                            ToastUtils.show("当前不支持一键登录，请切换使用流量或者检测sim卡是否可用");
                        } else {
                            // Goes back through startLogin, so a device with stored history gets
                            // LocalPhoneDialog instead of a fresh verification.
                            MobLoginHelper.startLogin(getActivity());
                            close();
                        }
                    }
                });
        this.accountLoginText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountLoginDialog.launch(getActivity());
                        dismiss();
                    }
                });
        this.kefuText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openCustomerService(getActivity());
                    }
                });
        this.closeIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        this.soundVerifyText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This dialog is dismissed first, and the voice dialog is shown on
                        // SessionManager's current activity rather than this dialog's activity.
                        dismiss();
                        VoiceLoginDialog.showVoiceLogin(SessionManager.getInstance().getCurrentActivity());
                    }
                });
    }

    public static void show(Activity activity) {
        DialogUtils.showDialog(activity, new MobLoginFailDialog(activity));
    }

    @Override
    public void initView() {
        this.accountPasswordLoginText = (TextView) findViewByName("account_password_login_tv");
        this.resumeLoginButton = (Button) findViewByName("resume_login_btn");
        this.accountLoginText = (TextView) findViewByName("account_login_tv");
        this.kefuText = (TextView) findViewByName("kefu_tv");
        this.closeIcon = (ImageView) findViewByName("close_iv");
        this.soundVerifyText = (TextView) findViewByName("dy_sound_verify_tv");
    }
}
