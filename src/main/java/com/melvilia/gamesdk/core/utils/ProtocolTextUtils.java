/*
 * Formats the consent sentence so that each of its two bracketed document titles becomes a
 * colored, non-underlined link. Each link opens WebViewActivity with the privacy or agreement URL
 * taken from ConfigManager.
 */
package com.melvilia.gamesdk.core.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.core.webview.WebViewActivity;

/**
 * 协议文字：《用户协议》《隐私协议》变色并可点击
 */
public class ProtocolTextUtils {

    public static void setProtocolText(TextView textView) {
        String text = "我已阅读并同意《用户协议》与《隐私协议》";
        SpannableString spannable = new SpannableString(text);
        // title is final so each anonymous span can capture its own value.
        for (final String title : new String[]{"《用户协议》", "《隐私协议》"}) {
            // Both titles are literal substrings of text, so indexOf never returns -1 here.
            int start = text.indexOf(title);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Only an exact match with the privacy title opens the privacy URL; any other
                    // title opens the agreement URL.
                    WebViewActivity.start(widget.getContext(), "《隐私协议》".equals(title)
                            ? ConfigManager.getInstance().getPrivacyUrl() : ConfigManager.getInstance().getAgreementUrl());
                }

                @Override
                public void updateDrawState(TextPaint tp) {
                    tp.setColor(Color.parseColor("#FFFE7A4E"));
                    // updateDrawState replaces the default link styling, which would otherwise add
                    // an underline and use the theme link color.
                    tp.setUnderlineText(false);
                }
            }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, the TextView never dispatches taps to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }
}
