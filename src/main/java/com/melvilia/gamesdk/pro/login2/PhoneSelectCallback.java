/*
 * Carries a popup selection back to LocalPhoneDialog by writing the chosen number into the
 * dialog's package-visible fields, closing the popup and resetting the arrow to its closed
 * rotation. It relies on phonePopup being non-null, which LocalPhoneDialog ensures by building the
 * popup before it installs this callback.
 */
package com.melvilia.gamesdk.pro.login2;

import com.melvilia.gamesdk.core.utils.CommonUtils;

/**
 * 手机号选择回调
 * 处理手机号选择后的UI更新
 */
class PhoneSelectCallback implements PhoneListAdapter.OnPhoneSelectListener {

    private final LocalPhoneDialog dialog;

    PhoneSelectCallback(LocalPhoneDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPhoneSelected(int position, String phone) {
        dialog.selectedPhone = phone;
        dialog.phoneNumberText.setText(CommonUtils.formatPhone(phone));
        dialog.phonePopup.dismiss();
        dialog.arrowDownIcon.setRotation(0.0F);
    }
}
