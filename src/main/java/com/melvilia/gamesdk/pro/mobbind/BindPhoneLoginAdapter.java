/*
 * Customises the FlyVerify authorisation page with the app's own layout. On create it hides the
 * SDK's body and title, inflates a layout into the SDK container over a half-transparent black
 * background, and makes the window draw edge to edge. On each resume it copies the masked number,
 * builds the carrier agreement text, and routes the custom buttons to the SDK's hidden login
 * button and agreement box, so the SDK still runs the verification. MobPhoneLoginHelper registers
 * this class with FlyVerify.setAdapterClass.
 */
package com.melvilia.gamesdk.pro.mobbind;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.ui.component.LoginAdapter;

import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.OperatorUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.pro.dialog.ConfirmDialogBuilder;
import com.melvilia.gamesdk.pro.login2.MobLoginHelper;
import com.melvilia.gamesdk.pro.login2.VoiceLoginDialog;
import com.melvilia.gamesdk.pro.session.SessionManager;

public class BindPhoneLoginAdapter extends LoginAdapter {
    private Activity activity;
    private ViewGroup bodyView;
    private LinearLayout containerView;
    private RelativeLayout titlelayout;
    private View bindLayout;
    private Button loginBtn;
    private TextView tipText;
    private String operatorName;
    private CheckBox agreementCheckBox;
    private TextView securityPhoneText;
    private TextView brandText;
    /**
     * Set by buildProtocolText from the operator type; the name is also used in the confirm dialog
     * shown when the agreement is unchecked.
     */
    private String protocolName = "";
    private String protocolUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        // initViews must come first, because enableWindow uses the activity and container it
        // assigns.
        initViews();
        enableWindow();
        // Closes the loading that startMobLogin showed before the page appeared.
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadingUtils.dismissLoading();
        // Views are looked up and listeners set on every resume; each setter replaces the listener
        // from the previous resume.
        TextView phoneNumberText = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "dy_security_phone_tv"));
        TextView resumeButton = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "resume_login_btn"));
        final CheckBox agreementBox = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "agreen_protrocal_ck"));
        TextView protocolTextView = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "protocal_tv"));
        TextView sdkVersionTextView = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "dy_mob_sdk_version_tv"));
        TextView soundVerifyTextView = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "dy_sound_verify_tv"));
        ImageView closeImageView = bindLayout.findViewById(ResourceUtils.getId(getActivity(), "close_iv"));
        // Copies the masked number the SDK placed in its own hidden text view into the custom
        // layout.
        phoneNumberText.setText(securityPhoneText.getText());

        // Without LinkMovementMethod the ClickableSpan on the agreement name would not receive
        // taps.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setText(buildProtocolText());
        sdkVersionTextView.setText(MobLoginHelper.getVerifyVersion());

        // Ticks the SDK's hidden agreement box on every resume; after that, the custom box's
        // listener keeps it in step with the user.
        agreementCheckBox.setChecked(true);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlyVerify.finishOAuthPage();
            }
        });
        agreementBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the visible box into the SDK's box.
                agreementCheckBox.setChecked(isChecked);
            }
        });
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the custom box is unchecked, a confirm dialog names the agreement; confirming
                // ticks the box, which the listener mirrors into the SDK box, then triggers the
                // SDK login button.
                if (!agreementBox.isChecked()) {
                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                    builder.setTitle("用户协议及隐私协议")
                            .setMessage("确定即同意<font color='#000000'>" + protocolName + "</font>授权完成验证")
                            .setCancelText("取消").setConfirmText("同意")
                            .setOnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    agreementBox.setChecked(true);
                                    // performClick on the SDK's own login button starts its
                                    // verification; the result arrives in the VerifyCallback
                                    // registered in MobPhoneLoginHelper.
                                    loginBtn.performClick();
                                }
                            });
                    DialogUtils.showConfirmDialog(getActivity(), builder);
                } else {
                    loginBtn.performClick();
                }
            }
        });
        soundVerifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the authorisation page, then opens voice login on SessionManager's
                // current activity rather than on the page being closed.
                FlyVerify.finishOAuthPage();
                VoiceLoginDialog.showVoiceLogin(SessionManager.getInstance().getCurrentActivity());
            }
        });
    }

    //UI加载的相关逻辑写在这里
    private void initViews() {
        bodyView = getBodyView();
        containerView = (LinearLayout) getContainerView();
        activity = getActivity();
        titlelayout = getTitlelayout();
        loginBtn = getLoginBtn();
        securityPhoneText = getSecurityPhoneText();
        agreementCheckBox = getAgreementCheckbox();
        operatorName = getOperatorName();

        // The SDK's default body and title are hidden, so only the inflated layout is visible.
        bodyView.setVisibility(View.GONE);
        titlelayout.setVisibility(View.GONE);
        // Inflated with no parent; the match-parent params passed to addView make it fill the
        // container.
        bindLayout = View.inflate(activity, ResourceUtils.getLayoutId(getActivity(), "dy_mob_bind_phone_layout"), null);
        // The custom layout fills the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.addView(bindLayout, layoutParams);
        // Alpha 0x80 is 128 of 255, so the container backdrop is about half-transparent black.
        containerView.setBackgroundColor(Color.parseColor("#80000000"));
    }

    private void enableWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out under a transparent status bar.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call replaces the flags set above, so on Marshmallow and later the
                // stable-layout flag is dropped and the light status bar flag gives dark status
                // icons.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        // Stops the container from being padded for system bars, so the backdrop reaches the top
        // edge.
        containerView.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // From Pie on, the window may also draw into the display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Operator types 1, 2 and 3 each set their own name and URL; any other value keeps the values
     * already in the fields.
     */
    private SpannableString buildProtocolText() {
        if (OperatorUtils.getOperatorType() == 1) {
            protocolName = "《中国移动认证服务条款》";
            protocolUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (OperatorUtils.getOperatorType() == 2) {
            protocolName = "《中国联通认证服务条款》";
            protocolUrl = "https://ms.zzx9.cn/html/oauth/protocol2.html";
        } else if (OperatorUtils.getOperatorType() == 3) {
            protocolName = "《中国电信认证服务条款》";
            protocolUrl = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
        }

        String privacyText = "确定即同意" + protocolName + "授权完成验证";
        int textColor = Color.parseColor("#999999");
        int protocolTextColor = Color.parseColor("#FFFE7A4E");
        SpannableString spannable = new SpannableString(privacyText);
        // The name follows the 5-character prefix, so a 12-character name such as the type-1 title
        // spans 5 to 17.
        int startIndex = privacyText.indexOf(protocolName);

        // Grey is applied to the whole text first; the name range then gets the click handler and
        // its own colour on top.
        spannable.setSpan(new ForegroundColorSpan(textColor), 0, privacyText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openProtocol(protocolUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the underline is turned off; the name's colour comes from the
                // ForegroundColorSpan added after this one.
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + protocolName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(protocolTextColor), startIndex, startIndex + protocolName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private void openProtocol(String urlString) {
        // Opens the chosen agreement page in the SDK's WebViewActivity.
        WebViewActivity.start(getActivity(),urlString);
    }
}
