/*
 * Plain mutable holder for the confirm dialog's title, message, button texts and confirm listener.
 * DialogUtils' ConfirmDialog reads it. Each setter returns this so calls can be chained.
 */
package com.melvilia.gamesdk.pro.dialog;

import android.view.View;

/**
 * 确认弹窗的内容，由 DialogUtils.showConfirmDialog 显示；message 支持 Html
 */
public class ConfirmDialogBuilder {
    /**
     * A null title hides the title row in the dialog.
     */
    private String title;
    /**
     * Passed to Html.fromHtml, so markup in the message is rendered.
     */
    private String message;
    private String cancelText;
    private String confirmText;
    /**
     * A null listener makes the confirm button only close the dialog.
     */
    private View.OnClickListener onConfirmClickListener;

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialogBuilder setOnConfirmClickListener(View.OnClickListener listener) {
        this.onConfirmClickListener = listener;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCancelText() {
        return cancelText;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public View.OnClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }
}
