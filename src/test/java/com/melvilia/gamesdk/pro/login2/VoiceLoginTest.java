/*
 * Tests the voice-code login dialog. It covers the input checks that stop a request before the
 * server, sending a code and its countdown, the agreement and wrong-code checks, the server's
 * limit on repeated sends, cancelling, the protocol link and going back. Codes are read from the
 * server with codeFor, so the test never needs to know them in advance.
 */
package com.melvilia.gamesdk.pro.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.example.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.fly.verify.OAuthPageActivity;

import java.time.Duration;

public class VoiceLoginTest extends LoginTestBase {

    @Test
    public void voiceCodeLogin() throws Exception {
        GameActivity game = startGame();
        Dialog voice = openFromFailDialog();
        // Each pair is an input and its expected toast: empty, too short, then a valid number with
        // no code. None of them reaches the server, as the empty log confirms.
        String[][] refused = {{"", "请输入手机号码！"}, {"12345", "请输入正确的手机号码！"}, {"13800138000", "请输入验证码！"}};
        for (String[] values : refused) {
            type(voice, "telephone_et", values[0]);
            click(voice, "register_tv");
            assertEquals(values[1], toast());
        }
        assertTrue(server.log.isEmpty());
        // The field still holds 13800138000 from the last pair, and that is the number sent.
        click(voice, "get_tel_verify_code_tv");
        await(() -> "语音验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/code/send type=voiceLogin&phone=13800138000", server.log.get(0));
        assertEquals(View.GONE, view(voice, "get_tel_verify_code_tv").getVisibility());
        // The counter starts at 89 seconds or more; ten idle seconds on the main looper must bring
        // it below 80.
        assertTrue(seconds(voice) >= 89);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(seconds(voice) < 80);
        TextView tips = view(voice, "send_msg_tips_tv");
        assertEquals(View.VISIBLE, tips.getVisibility());
        Spanned tip = (Spanned) tips.getText();
        // The tip colours only the phone number orange (#ff9900) inside its text.
        ForegroundColorSpan orange = tip.getSpans(0, tip.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#ff9900"), orange.getForegroundColor());
        assertEquals("13800138000", tip.subSequence(tip.getSpanStart(orange), tip.getSpanEnd(orange)).toString());

        String code = server.codeFor("13800138000");
        type(voice, "verify_code_et", code);
        click(voice, "register_tv");
        // The agreement is checked before any request is made, so the log still holds only the
        // send.
        assertEquals("请先阅读并同意《用户协议》与《隐私协议》", toast());
        assertEquals(1, server.log.size());
        ((CheckBox) view(voice, "agree_ck")).setChecked(true);
        // Picks a six-digit value that surely differs from the real code. A wrong code does not
        // use up the code at the server, so the real one still works afterwards.
        type(voice, "verify_code_et", code.equals("000000") ? "111111" : "000000");
        click(voice, "register_tv");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(voice.isShowing());
        type(voice, "verify_code_et", code);
        click(voice, "register_tv");
        // A number with no account logs in under an account named after the number itself.
        await(() -> status(game).contains("\"username\":\"13800138000\""));
        assertFalse(voice.isShowing());
    }

    @Test
    public void refusedCodeBackCancelAndProtocol() throws Exception {
        GameActivity game = startGame();
        Dialog first = openFromFailDialog();
        type(first, "telephone_et", "13800138000");
        click(first, "get_tel_verify_code_tv");
        // Waiting until the first code exists makes the second send, within 60 seconds, come back
        // as too frequent. The send button then stays visible because no countdown starts.
        await(() -> server.codeFor("13800138000") != null);
        VoiceLoginDialog.showVoiceLogin(game);
        Dialog voice = dialog();
        type(voice, "telephone_et", "13800138000");
        click(voice, "get_tel_verify_code_tv");
        await(() -> "验证码发送过于频繁，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(voice, "get_tel_verify_code_tv").getVisibility());

        click(voice, "protrocal_tv");
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Cancelling reports 已取消登录 to the game; idle lets that callback run.
        voice.cancel();
        idle();
        assertEquals("已取消登录", status(game));

        // With a SIM number set, going back from the voice dialog closes it and launches the
        // one-click page.
        sim("13912345678", "46000");
        VoiceLoginDialog.showVoiceLogin(game);
        Dialog again = dialog();
        click(again, "back_iv");
        assertFalse(again.isShowing());
        assertEquals(OAuthPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Parses a counter such as 89秒 into 89.
     */
    private static int seconds(Dialog voice) {
        String count = ((TextView) view(voice, "time_count_tv")).getText().toString();
        assertTrue(count.endsWith("秒"));
        return Integer.parseInt(count.substring(0, count.length() - 1));
    }

    /** One-click fails without a SIM number; the failure dialog's voice link opens voice login. */
    private Dialog openFromFailDialog() {
        click(dialog(), "phone_login_tv");
        Dialog fail = dialog();
        assertTrue(fail instanceof MobLoginFailDialog);
        click(fail, "dy_sound_verify_tv");
        Dialog voice = dialog();
        assertTrue(voice instanceof VoiceLoginDialog);
        return voice;
    }
}
