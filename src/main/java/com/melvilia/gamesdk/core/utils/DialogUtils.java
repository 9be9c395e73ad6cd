/*
 * Shows SDK dialogs only while the host Activity is still usable. It builds one shared confirm/tip
 * dialog from a ConfirmDialogBuilder. Both public entry points create a private ConfirmDialog;
 * showConfirmDialog gives it no cancel callback, while showTipDialog adds one.
 */
package com.melvilia.gamesdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.pro.dialog.ConfirmDialogBuilder;

/**
 * 弹窗工具
 */
public class DialogUtils {

    /**
     * Activity 已在关闭时不再显示
     */
    public static void showDialog(Activity activity, Dialog dialog) {
        // If the activity is null or finishing, the dialog is dropped silently and never shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 取消只关闭弹窗；确定关闭弹窗后执行 builder 的监听
     */
    public static void showConfirmDialog(Activity activity, ConfirmDialogBuilder builder) {
        showDialog(activity, new ConfirmDialog(activity, builder, null));
    }

    /**
     * 无标题的提示弹窗，监听为 null 时按钮只关闭弹窗
     */
    public static void showTipDialog(Activity activity, String message, String confirmText, String cancelText,
                                     View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        // No title is set, so the builder's title stays null and ConfirmDialog hides the title
        // view.
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder().setMessage(message)
                .setConfirmText(confirmText).setCancelText(cancelText).setOnConfirmClickListener(onConfirm);
        showDialog(activity, new ConfirmDialog(activity, builder, onCancel));
    }

    /**
     * Dialog backed by the "dy_confirm_dialog" layout. Its four text views are found by name in
     * initView, filled in initData, and wired in initListener, following the BaseDialog order.
     */
    private static class ConfirmDialog extends BaseDialog {
        private final ConfirmDialogBuilder builder;
        private final View.OnClickListener onCancel;
        /**
         * These are assigned in initView; initData and initListener rely on that hook having
         * already run.
         */
        private TextView titleTv, messageTv, cancelTv, confirmTv;

        ConfirmDialog(Activity activity, ConfirmDialogBuilder builder, View.OnClickListener onCancel) {
            super(activity);
            this.builder = builder;
            this.onCancel = onCancel;
        }

        @Override
        public String getLayoutName() {
            return "dy_confirm_dialog";
        }

        @Override
        public void initView() {
            titleTv = (TextView) findViewByName("title_tv");
            messageTv = (TextView) findViewByName("message_tv");
            cancelTv = (TextView) findViewByName("cancel_tv");
            confirmTv = (TextView) findViewByName("confirm_tv");
        }

        @Override
        public void initData() {
            titleTv.setText(builder.getTitle());
            // A null title hides the title row entirely. An empty string would still show an empty
            // row.
            titleTv.setVisibility(builder.getTitle() == null ? View.GONE : View.VISIBLE);
            // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
            messageTv.setText(Html.fromHtml(builder.getMessage()));
            cancelTv.setText(builder.getCancelText());
            confirmTv.setText(builder.getConfirmText());
        }

        @Override
        public void initListener() {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the callback runs. A callback that opens another
                    // dialog therefore does so after this one is dismissed.
                    close();
                    if (onCancel != null) {
                        onCancel.onClick(v);
                    }
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm also closes first; a null listener makes the button only close the
                    // dialog.
                    close();
                    if (builder.getOnConfirmClickListener() != null) {
                        builder.getOnConfirmClickListener().onClick(v);
                    }
                }
            });
        }
    }
}
