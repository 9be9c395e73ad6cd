/*
 * Keeps at most one non-cancelable loading dialog in a static field. Each show call first
 * dismisses and forgets the previous dialog, then builds a new one from the "dy_loading_dialog"
 * layout with the given message in "loading_tv".
 */
package com.melvilia.gamesdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * 加载中弹窗，同一时间只显示一个
 */
public class LoadingUtils {
    private static Dialog loading;

    public static void showLoading(Context context) {
        show(context, "加载中...");
    }

    public static void showLoadingMessage(Activity activity, String message) {
        show(activity, message);
    }

    public static void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field never keeps an old
        // dialog and its context.
        loading = null;
    }

    private static void show(Context context, String message) {
        dismissLoading();
        loading = new Dialog(context);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(ResourceUtils.getLayoutId(context, "dy_loading_dialog"));
        ((TextView) loading.findViewById(ResourceUtils.getId(context, "loading_tv"))).setText(message);
        // Back presses and outside taps cannot close it; only dismissLoading or another show call
        // removes it.
        loading.setCancelable(false);
        loading.show();
    }
}
