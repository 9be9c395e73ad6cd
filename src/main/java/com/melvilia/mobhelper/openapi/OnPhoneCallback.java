/*
 * Receives DyMobApi.getPhoneNum's outcome: the number, or a negative code and a message.
 */
package com.melvilia.mobhelper.openapi;

/**
 * 取号结果，在主线程回调
 */
public interface OnPhoneCallback {
    void onSuccess(String phone);

    void onFailure(int code, String msg);
}
