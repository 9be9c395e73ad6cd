/*
 * Shows the dialog used when phone binding fails, with three exits: voice login, retrying the
 * one-tap flow, or closing. A static field keeps the one visible instance, showBindFail ignores
 * calls while it is showing, and dismissBindFail closes it and clears the field. Each button first
 * closes this dialog through dismissBindFail before starting its next step.
 */
package com.melvilia.gamesdk.pro.mobbind;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.pro.login2.MobLoginHelper;
import com.melvilia.gamesdk.pro.login2.VoiceLoginDialog;

/**
 * 绑定失败
 */
public class BindFailDialog extends BaseDialog {
    private TextView retryLoginText;
    private TextView soundVerifyText;
    private TextView versionText;
    private ImageView closeIcon;

    /**
     * Holds the showing instance, and its Activity, until dismissBindFail clears it.
     */
    private static BindFailDialog dialog;

    public BindFailDialog(Activity activity) {
        super(activity);
    }

    public static void showBindFail(Activity activity) {
        // Several failure callbacks can reach this, so a second call while one is showing does
        // nothing instead of stacking dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new BindFailDialog(activity);
        dialog.show();
    }

    public static void dismissBindFail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // The reference is cleared only when the dialog was showing; a hidden instance stays
            // in the field until a later show replaces it.
            dialog = null;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Uses views set in initView, and shows the verification SDK version reported by
        // MobLoginHelper.
        versionText.setText(MobLoginHelper.getVerifyVersion());
        // ORing the flag keeps the view's existing paint flags and adds the underline.
        soundVerifyText.setPaintFlags(soundVerifyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initListener() {
        super.initListener();
        soundVerifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBindFail();
                // The bind dialog is closed first so the voice login dialog is the only one left
                // on screen.
                VoiceLoginDialog.showVoiceLogin(getActivity());
            }
        });
        retryLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissBindFail();
                // Starts the whole one-tap verify-and-bind flow again from the beginning.
                MobPhoneLoginHelper.startMobLogin(getActivity());
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismissBindFail already closes a showing dialog and clears the field; the extra
                // dismiss acts on this instance directly.
                dismissBindFail();
                dismiss();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        retryLoginText = (TextView) findViewByName("resume_login_btn");
        soundVerifyText = (TextView) findViewByName("dy_sound_verify_tv");
        versionText = (TextView) findViewByName("dy_mob_sdk_version_tv");
        closeIcon = (ImageView) findViewByName("close_iv");
    }

    @Override
    public String getLayoutName() {
        return "dy_mob_bind_fail_layout";
    }
}
