/*
 * Short toasts shown through ConfigManager's application context; showErrorToast turns message "x"
 * with code 3 into "x(3)".
 */
package com.melvilia.gamesdk.core.utils;

import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(ConfigManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(int code, String msg) {
        show(msg + "(" + code + ")");
    }

    public static void showError(Throwable ex) {
        show("网络异常，请稍后重试：" + ex.getMessage());
    }
}
