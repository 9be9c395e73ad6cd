/*
 * Runs one-tap phone binding in three steps: FlyVerify verification on the custom page, turning
 * the verify tokens into a phone number through DyMobApi, then binding that number on the server.
 * A successful bind passes the number to AccountManager.onPhoneBound. A failure at verification,
 * at the number lookup or at the server, by error or by rejection, shows BindFailDialog. Loading
 * is shown before verification, closed when the page opens, shown again once verification
 * completes, and closed on each final outcome.
 */
package com.melvilia.gamesdk.pro.mobbind;

import android.app.Activity;
import android.util.Log;

import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;
import cn.fly.verify.OAuthPageEventCallback;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ResponseUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.callback.RequestCallback;
import com.melvilia.gamesdk.pro.common.AccountManager;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;

/**
 * 手机快捷登陆
 */
public class MobPhoneLoginHelper {
    /**
     * Reset to false at the start of each attempt and set to true only when verification
     * completes.
     */
    public static boolean verifyCompleted;

    public static void startMobLogin(final Activity activity) {
        verifyCompleted = false;
        // Policy consent is reported to the SDK before any verify call.
        FlySDK.submitPolicyGrantResult(true);
        // Makes FlyVerify build its authorisation page from BindPhoneLoginAdapter.
        FlyVerify.setAdapterClass(BindPhoneLoginAdapter.class);
        FlyVerify.otherLoginAutoFinishOAuthPage(true);
        FlyVerify.closeOrientationDetector(true);
        FlyVerify.setDebugMode(false);
        LoadingUtils.showLoadingMessage(activity, "正在获取");
        Log.i("mob", "loginMob");
        //用于监听自定义的其它方式登录事件
        FlyVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback cb) {

            }
        });
        FlyVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult result) {
                verifyCompleted = true;
                // Loading is shown again here because the adapter closed the first one when the
                // page was created.
                LoadingUtils.showLoading(activity);
                // Only the operator, opToken and token are carried from the FlyVerify result into
                // the number lookup.
                DyMobVerifyResult mobVerifyResult = new DyMobVerifyResult();
                mobVerifyResult.setOperator(result.getOperator());
                mobVerifyResult.setOpToken(result.getOpToken());
                mobVerifyResult.setToken(result.getToken());
                DyMobApi.getPhoneNum(activity, mobVerifyResult, new OnPhoneCallback() {
                    @Override
                    public void onSuccess(final String phone) {
                        // The number is kept final so the success branch can pass it to
                        // AccountManager after the server answers.
                        ApiRequest.reqMobBindPhone(phone, new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LoadingUtils.dismissLoading();
                                if (ResponseUtils.isSuccess(result)) {
                                    ToastUtils.show(ResponseUtils.getMessage(result));
                                    AccountManager.getInstance().onPhoneBound(phone);
                                } else {
                                    ToastUtils.show(ResponseUtils.getErrorMessage(result));
                                    // A rejected bind shows the server's message and then offers
                                    // the fallback options.
                                    BindFailDialog.showBindFail(activity);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LoadingUtils.dismissLoading();
                                ToastUtils.showError(ex);
                                BindFailDialog.showBindFail(activity);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed number lookup shows its code and message, then the fallback
                        // dialog.
                        LoadingUtils.dismissLoading();
                        ToastUtils.showErrorToast(code, msg);
                        BindFailDialog.showBindFail(activity);
                    }
                });
            }

            @Override
            public void onOtherLogin() {
            }

            @Override
            public void onUserCanceled() {
            }

            @Override
            public void onFailure(VerifyException e) {
                // Verification failure logs the message with its extra description, then closes
                // loading and shows the fallback dialog.
                Log.i("mob", "mob ==== e " + e.getMessage() + e.getExtraDesc());
                LoadingUtils.dismissLoading();
                BindFailDialog.showBindFail(activity);
            }
        });
    }
}
