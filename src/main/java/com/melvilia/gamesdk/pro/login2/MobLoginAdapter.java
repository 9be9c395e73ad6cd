/*
 * Replaces the look of the one-tap verification page that FlyVerify opens;
 * MobLoginHelper.startVerify registers this class with FlyVerify.setAdapterClass. onCreate hides
 * the library's own body and title, inflates the SDK's layout into the container over a
 * translucent backdrop, and makes the window draw edge to edge. onResume then wires that layout's
 * controls to the hidden library controls: the custom checkbox mirrors the library's agreement
 * checkbox, and the continue button clicks the library's login button. buildProtocolText builds
 * the agreement line, whose clickable spans open pages in WebViewActivity.
 */
package com.melvilia.gamesdk.pro.login2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.ui.component.LoginAdapter;

import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.ConfigManager;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.OperatorUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.pro.dialog.ConfirmDialogBuilder;
import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.gamesdk.pro.session.SessionManager;

public class MobLoginAdapter extends LoginAdapter {
    private CheckBox agreementCheckbox;
    private Button loginButton;
    private TextView securityPhoneText;
    private ViewGroup bodyView;
    private LinearLayout containerView;
    private Activity activity;
    private RelativeLayout titlelayout;
    /**
     * Set by buildProtocolText from the operator type and read only when the operator span is
     * tapped, so it holds whatever the most recent build chose.
     */
    private String protocolUrl;
    private TextView loginTypeText;
    private TextView hintText;
    private String operatorName;
    /**
     * The inflated custom layout; every view that onResume looks up is searched inside it, not in
     * the library's views.
     */
    private View loginView;

    /**
     * setupViews must run before setupWindow, which uses the activity and container it stores;
     * dismissLoading then hides the indicator that startVerify showed before calling
     * FlyVerify.verify.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        setupViews();
        setupWindow();
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes handles from the LoginAdapter getters. The body and title are hidden, but the login
     * button, agreement checkbox and phone text stay referenced because the custom layout drives
     * them from onResume.
     */
    private void setupViews() {
        this.bodyView = getBodyView();
        this.containerView = (LinearLayout) getContainerView();
        this.activity = getActivity();
        this.titlelayout = getTitlelayout();
        this.loginButton = getLoginBtn();
        this.securityPhoneText = getSecurityPhoneText();
        this.agreementCheckbox = getAgreementCheckbox();
        this.operatorName = getOperatorName();
        this.bodyView.setVisibility(View.GONE);
        this.titlelayout.setVisibility(View.GONE);
        // The layout id is resolved by name through ResourceUtils rather than a compiled R field.
        this.loginView = View.inflate(this.activity, ResourceUtils.getLayoutId(this.getActivity(), "dy_login_mob_adapter"), null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.containerView.addView(this.loginView, params);
        // ARGB colour with alpha 0x80 (128 of 255), so the container is roughly half-transparent
        // black behind the custom layout.
        this.containerView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void setupWindow() {
        // From Lollipop on, the page lays out behind a transparent status bar, and the window
        // draws that bar's background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.activity.getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.activity
                    .getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.activity
                    .getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // On M and later this call replaces the earlier flags, so LAYOUT_STABLE is dropped and
            // LIGHT_STATUS_BAR is added, giving dark status-bar icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        this.containerView.setFitsSystemWindows(false);
        // From P on, SHORT_EDGES lets the window extend into a display cutout on the short edges,
        // matching the full-screen layout above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Runs on every resume, so the views are looked up and their listeners set again each time;
     * each setter replaces the previous listener instead of adding one.
     */
    @Override
    public void onResume() {
        super.onResume();
        final TextView phoneNumberText =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "dy_security_phone_tv"));
        final TextView continueBtn =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "resume_login_btn"));
        final CheckBox protocolCheckbox =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "agreen_protrocal_ck"));
        final TextView protocolTextView =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "protocal_tv"));
        final TextView passwordLoginText =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "account_login_tv"));
        final TextView customerServiceText =
                this.loginView.findViewById(ResourceUtils.getId(this.getActivity(), "kefu_tv"));
        // Copies the number text that the library placed in its hidden security-phone view.
        phoneNumberText.setText(this.securityPhoneText.getText());
        // LinkMovementMethod is needed for the ClickableSpans from buildProtocolText to receive
        // taps.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(this.buildProtocolText());
        // Mirrors the visible checkbox into the library's hidden agreement checkbox, so the
        // library's login button sees the same agreement state.
        protocolCheckbox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        agreementCheckbox.setChecked(isChecked);
                    }
                });
        continueBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the box is unchecked, a confirm dialog asks for agreement first.
                        // Confirming ticks the box, whose listener updates the library checkbox
                        // before performClick runs the library login.
                        if (!protocolCheckbox.isChecked()) {
                            ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                            builder.setTitle("用户协议及隐私协议")
                                    .setMessage(
                                            "我已阅读并同意<font color='#000000'>《用户协议》</font>与<font color='#000000'>《隐私协议》</font>")
                                    .setCancelText("取消")
                                    .setConfirmText("同意")
                                    .setOnConfirmClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    protocolCheckbox.setChecked(true);
                                                    loginButton.performClick();
                                                }
                                            });
                            DialogUtils.showConfirmDialog(getActivity(), builder);
                        } else {
                            loginButton.performClick();
                        }
                    }
                });
        passwordLoginText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The verification page is closed before account login opens. The login
                        // dialog goes to SessionManager's current activity rather than this
                        // adapter's activity.
                        FlyVerify.finishOAuthPage();
                        AccountLoginDialog.launch(SessionManager.getInstance().getCurrentActivity());
                    }
                });
        customerServiceText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.openCustomerService(getActivity());
                    }
                });
    }

    /**
     * Operator type 1, 2 or 3 selects that operator's terms title and URL. For any other value
     * protocolName stays empty, indexOf returns 0, the operator spans cover zero characters, and
     * protocolUrl keeps its previous value.
     */
    private SpannableString buildProtocolText() {
        String protocolName = "";
        if (OperatorUtils.getOperatorType() == 1) {
            protocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
            protocolName = "《中国移动认证服务条款》";
        } else if (OperatorUtils.getOperatorType() == 2) {
            protocolUrl = "https://ms.zzx9.cn/html/oauth/protocol2.html";
            protocolName = "《中国联通认证服务条款》";
        } else if (OperatorUtils.getOperatorType() == 3) {
            protocolUrl = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
            protocolName = "《中国电信认证服务条款》";
        }
        final String agreementText = "登录即同意" + protocolName + "及《用户协议》和《隐私协议》并授权秒验使用本机号码登录";
        final String userAgreement = "《用户协议》";
        final String privacyAgreement = "《隐私协议》";

        int defaultTextColor = Color.parseColor("#999999");
        int highlightColor = Color.parseColor("#FFFE7A4E");
        int userAgreementColor = Color.parseColor("#333333");
        int privacyAgreementColor = Color.parseColor("#333333");

        // Grey is applied over the whole text first; the coloured spans added later cover their
        // ranges on top of it.
        SpannableString spannableString = new SpannableString(agreementText);
        int protocolStart = agreementText.indexOf(protocolName);
        spannableString.setSpan(
                new ForegroundColorSpan(defaultTextColor),
                0,
                agreementText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUrl(protocolUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint tp) {
                        tp.setUnderlineText(false);
                    }
                },
                protocolStart,
                protocolStart + protocolName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new ForegroundColorSpan(highlightColor),
                protocolStart,
                protocolStart + protocolName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(userAgreement)) {
            // Each title occurs once in the text, so indexOf and lastIndexOf find the same place.
            // With an empty operator title, 《用户协议》 starts at index 6 and spans 6..12, and 《隐私协议》
            // spans 13..19; a 12-character operator title shifts both by 12.
            final int agreementStart = agreementText.indexOf(userAgreement);
            spannableString.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUrl(ConfigManager.getInstance().getAgreementUrl());
                        }

                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setUnderlineText(false);
                        }
                    },
                    agreementStart,
                    agreementStart + userAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(userAgreementColor),
                    agreementStart,
                    agreementStart + userAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(privacyAgreement)) {
            final int privacyStart = agreementText.lastIndexOf(privacyAgreement);
            spannableString.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUrl(ConfigManager.getInstance().getPrivacyUrl());
                        }

                        @Override
                        public void updateDrawState(TextPaint tp) {
                            tp.setUnderlineText(false);
                        }
                    },
                    privacyStart,
                    privacyStart + privacyAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(
                    new ForegroundColorSpan(privacyAgreementColor),
                    privacyStart,
                    privacyStart + privacyAgreement.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Opens the given URL inside the SDK's WebViewActivity on this adapter's activity.
     */
    final void openUrl(String url) {
        WebViewActivity.start(getActivity(), url);
    }
}
