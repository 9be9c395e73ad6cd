/*
 * Shows a login dialog prefilled with the first phone number from DyMobApi's history list, and
 * logs in with whichever number is selected. initView must run before initData and initListener,
 * because both use the views it looks up by name. The arrow icon opens a PhoneHistoryPopup, and
 * its PhoneSelectCallback writes selectedPhone, phoneNumberText, phonePopup and arrowDownIcon
 * directly, which is why those four fields are package-visible. Login goes through loginWithPhone,
 * either at once when the agreement box is checked or after the user accepts the tip dialog.
 */
package com.melvilia.gamesdk.pro.login2;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ProtocolTextUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.login.AccountLoginCallback;
import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

/**
 * 本地手机号登录弹窗
 * 用于显示历史手机号列表并进行登录
 */
public class LocalPhoneDialog extends BaseDialog {

  private ImageView backButton;
  TextView phoneNumberText;
  private CheckBox agreeCheckbox;
  private TextView protocolText;
  private TextView resumeText;
  private TextView loginText;
  private View protocolLayout;
  ImageView arrowDownIcon;
  /**
   * Built on the first arrow click and reused for later clicks, so the history list is read from
   * DyMobApi only once per dialog.
   */
  PhoneHistoryPopup phonePopup;
  private boolean fromHistory;
  /**
   * Null until initData finds at least one history entry or the popup reports a selection; the
   * login handlers pass it to loginWithPhone as it stands.
   */
  String selectedPhone;

  public LocalPhoneDialog(Activity context, boolean fromHistory) {
    super(context);
    this.fromHistory = fromHistory;
  }

  @Override
  public String getLayoutName() {
    return "dy_login_mob_local_layout";
  }

  @Override
  public void initData() {
    ProtocolTextUtils.setProtocolText(this.protocolText);
    List<String> phoneList = DyMobApi.getHistoryPhoneList(this.getActivity());
    // Only the first entry is shown initially; with a null or empty list the number text keeps
    // whatever the layout defines.
    if ((phoneList != null) && (phoneList.size() > 0)) {
      this.selectedPhone = phoneList.get(0);
      this.phoneNumberText.setText(CommonUtils.formatPhone(this.selectedPhone));
    }
    // The arrow is shown only when there is something else to pick: with two numbers it is
    // visible, with one it is GONE.
    if ((phoneList != null) && (phoneList.size() > 1)) {
      this.arrowDownIcon.setVisibility(View.VISIBLE);
    } else {
      this.arrowDownIcon.setVisibility(View.GONE);
    }
    this.protocolLayout.setVisibility(View.VISIBLE);
  }

  @Override
  public void initListener() {
    backButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            AccountLoginDialog.launch(getActivity());
            dismiss();
          }
        });
    resumeText.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            MobLoginHelper.startVerify(getActivity());
            dismiss();
          }
        });
    arrowDownIcon.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (phonePopup == null) {
              phonePopup = new PhoneHistoryPopup(getActivity());
              phonePopup.setSelectListener(new PhoneSelectCallback(LocalPhoneDialog.this));
            }
            // The rotation tracks the popup state, 180 while open and 0 while closed, and
            // PhoneSelectCallback resets it to 0 when a pick closes the popup.
            if (phonePopup.isShowing()) {
              phonePopup.dismiss();
              arrowDownIcon.setRotation(0.0F);
            } else {
              phonePopup.showAsDropDown(phoneNumberText, 0, 0);
              arrowDownIcon.setRotation(180.0F);
            }
          }
        });
    loginText.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (!agreeCheckbox.isChecked()) {
              DialogUtils.showTipDialog(
                  getActivity(),
                  "您尚未同意示例平台用户服务协议",
                  "确定",
                  "取消",
                  new View.OnClickListener() {
                    // Accepting the tip ticks the box first, so a second tap on login skips the
                    // tip, and then logs in with the same selectedPhone.
                    public void onClick(View v) {
                      agreeCheckbox.setChecked(true);
                      loginWithPhone(selectedPhone);
                    }
                  },
                  null);
            } else {
              loginWithPhone(selectedPhone);
            }
          }
        });
  }

  @Override
  public void initView() {
    backButton = (ImageView) findViewByName("back_iv");
    phoneNumberText = (TextView) findViewByName("phone_num_tv");
    arrowDownIcon = (ImageView) findViewByName("arrow_down_iv");
    protocolText = (TextView) findViewByName("protrocal_tv");
    resumeText = (TextView) findViewByName("resume_tv");
    agreeCheckbox = (CheckBox) findViewByName("agree_ck");
    loginText = (TextView) findViewByName("login_tv");
    protocolLayout = findViewByName("protocol_layout");
  }

  private void loginWithPhone(String phone) {
    LoadingUtils.showLoading(getActivity());
    ApiRequest apiRequest = new ApiRequest();
    // Issues the login with the fixed type "2" and hands the reply to AccountLoginCallback, which
    // receives this dialog, then passes the same number to DyMobApi.uploadMobData without waiting
    // for the callback.
    apiRequest.phoneLogin(phone, "2", new AccountLoginCallback(getActivity(), "", "1", this));
    DyMobApi.uploadMobData(getActivity(), phone);
  }

  public static void show(Activity activity, boolean fromHistory) {
    DialogUtils.showDialog(activity, new LocalPhoneDialog(activity, fromHistory));
  }
}
