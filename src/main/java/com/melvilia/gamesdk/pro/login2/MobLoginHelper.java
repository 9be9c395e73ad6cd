/*
 * Static entry points for one-tap phone login. startLogin routes to LocalPhoneDialog when DyMobApi
 * has history, otherwise to startVerify. startVerify configures FlyVerify with MobLoginAdapter and
 * runs verification; a successful result is exchanged for a phone number through
 * DyMobApi.getPhoneNum and then logged in with ApiRequest.phoneLogin. initVerify initialises
 * FlyVerify from manifest meta-data, and isVerifySupported guards the retry in MobLoginFailDialog.
 */
package com.melvilia.gamesdk.pro.login2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fly.FlySDK;
import cn.fly.verify.FlyVerify;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.LoadingUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.login.AccountLoginCallback;
import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.gamesdk.pro.login.LoginFailureHandler;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;

/**
 * 秒验登录助手类
 * 封装一键登录相关功能
 */
public class MobLoginHelper {

  /**
   * Reset by each startVerify call, so the failure toast and LoginFailureHandler run at most once
   * per attempt even if onFailure is delivered more than once.
   */
  static boolean failureNotified = false;

  public static void startLogin(final Activity activity) {
    if (DyMobApi.hasMobHistory(activity)) {
      LocalPhoneDialog.show(activity, true);
    } else {
      startVerify(activity);
    }
  }

  public static void startVerify(final Activity activity) {
    // Policy consent and the adapter class are set before verify, so the page the library opens
    // uses MobLoginAdapter.
    FlySDK.submitPolicyGrantResult(true);
    FlyVerify.setAdapterClass(MobLoginAdapter.class);
    FlyVerify.otherLoginAutoFinishOAuthPage(true);
    FlyVerify.closeOrientationDetector(true);
    FlyVerify.setDebugMode(false);
    failureNotified = false;
    Log.i("mob", "loginMob");
    // This indicator is hidden by MobLoginAdapter.onCreate when the page appears. onComplete shows
    // a new one for the number lookup and login, and the lookup failure path hides it.
    LoadingUtils.showLoadingMessage(activity, "正在获取");
    FlyVerify.verify(
        new VerifyCallback() {
          public void onComplete(VerifyResult data) {
            LoadingUtils.showLoading(activity);
            DyMobVerifyResult result = new DyMobVerifyResult();
            result.setOperator(data.getOperator());
            result.setOpToken(data.getOpToken());
            result.setToken(data.getToken());
            DyMobApi.getPhoneNum(
                activity,
                result,
                new OnPhoneCallback() {
                  public void onSuccess(String phone) {
                    ApiRequest apiRequest = new ApiRequest();
                    // One-tap login uses type "1", and the callback gets "3" and no dialog, unlike
                    // LocalPhoneDialog's "2", "1" and itself.
                    apiRequest.phoneLogin(phone, "1", new AccountLoginCallback(activity, "", "3", null));
                  }

                  public void onFailure(int code, String msg) {
                    ToastUtils.showErrorToast(code, msg);
                    LoadingUtils.dismissLoading();
                  }
                });
          }

          public void onFailure(VerifyException e) {
            Log.i("mob", "mob ==== e" + e.getMessage() + e.getExtraDesc());
            if (!failureNotified) {
              failureNotified = true;
              LoadingUtils.dismissLoading();
              // The toast joins the code, the message and the cause's message with no separators,
              // for example code 600 and "fail" give "600fail".
              if (e.getCause() != null) {
                ToastUtils.show(
                    e.getCode()
                        + e.getMessage()
                        + e.getCause().getMessage());
              } else {
                ToastUtils.show(e.getCode() + e.getMessage());
              }
              LoginFailureHandler.handle(activity);
            }
          }

          public void onOtherLogin() {}

          // Cancelling the verification page falls back to the account login dialog.
          public void onUserCanceled() {
            AccountLoginDialog.launch(activity);
          }
        });
  }

  public static void initVerify(Context context) {
    String appKey = getAppKey(context);
    String secret = getAppSecret(context);
    // FlyVerify.init is skipped entirely when the manifest has no key, and the secret is passed as
    // read, even when empty.
    if (!TextUtils.isEmpty(appKey)) {
      Log.i("json", "mobAppKey =" + appKey);
      FlyVerify.init(context, appKey, secret);
    }
  }

  public static void initMobApi(Context context) {
    DyMobApi.init(context);
  }

  public static String getAppKey(Context context) {
    return CommonUtils.getMetaData(context, "custom-AppKey");
  }

  public static String getVerifyVersion() {
    return FlyVerify.getVersion();
  }

  public static void submitPolicy() {
    FlySDK.submitPolicyGrantResult(true);
  }

  public static String getAppSecret(Context context) {
    return CommonUtils.getMetaData(context, "custom-AppSecret");
  }

  /**
   * Any exception from the support check is logged and reported as unsupported, so callers see a
   * plain false.
   */
  public static boolean isVerifySupported() {
    try {
      return FlyVerify.isVerifySupport();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
