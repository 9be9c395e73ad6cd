/*
 * Drives the SMS login page and the password-reset page against the test server. smsLogin reaches
 * the page from the account dialog, checks local refusals, the code request and countdown, a wrong
 * code and a good one, and then the back arrow. passwordReset creates an account by SMS login,
 * resets its password and logs in with the new one, then checks that the voice login page hands
 * its typed number to the reset page.
 */
package com.melvilia.gamesdk.pro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.login2.VoiceLoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class PhoneLoginPageTest extends LoginTestBase {

    @Test
    public void smsLogin() throws Exception {
        // Without custom-AppKey, the account dialog's alternate login opens this page.
        meta().remove("custom-AppKey");
        GameActivity game = startGame();
        Dialog account = dialog();
        click(account, "phone_login_tv");
        assertFalse(account.isShowing());
        Dialog page = dialog();
        assertTrue(page instanceof PhoneLoginPage);
        // Each row is phone, code and the expected toast; the empty log after the loop shows that
        // none of them reached the server.
        String[][] refused = {{"", "", "请输入手机号码！"}, {"12345", "", "请输入正确的手机号码！"}, {"13800138000", "", "请输入验证码！"}};
        for (String[] values : refused) {
            type(page, "telephone_et", values[0]);
            type(page, "verify_code_et", values[1]);
            click(page, "submit_tv");
            assertEquals(values[2], toast());
        }
        assertTrue(server.log.isEmpty());
        click(page, "get_tel_verify_code_tv");
        // The countdown becoming visible means the server accepted the code request; the request
        // log shows type smsLogin and the typed number.
        await(() -> View.VISIBLE == view(page, "time_count_tv").getVisibility());
        assertEquals("/code/send type=smsLogin&phone=13800138000", server.log.get(0));
        assertEquals(View.GONE, view(page, "get_tel_verify_code_tv").getVisibility());
        // wrong gives a six-digit code other than the one issued, and the page stays open after
        // the server rejects it.
        type(page, "verify_code_et", wrong(server.codeFor("13800138000")));
        click(page, "submit_tv");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isShowing());
        smsLogin(game, page, "13800138000");

        PhoneLoginPage.show(game);
        Dialog again = dialog();
        // The back arrow closes the page and reopens account login.
        click(again, "back_iv");
        assertFalse(again.isShowing());
        assertTrue(dialog() instanceof AccountLoginDialog);
    }

    @Test
    public void passwordReset() throws Exception {
        GameActivity game = startGame();
        PhoneLoginPage.show(game);
        Dialog page = dialog();
        type(page, "telephone_et", "13700137000");
        click(page, "get_tel_verify_code_tv");
        // Waits until the server has issued a code for the number, since this step does not watch
        // the countdown.
        await(() -> server.codeFor("13700137000") != null);
        smsLogin(game, page, "13700137000");

        AccountLoginDialog.launch(game);
        Dialog account = dialog();
        click(account, "forget_password_tv");
        assertFalse(account.isShowing());
        Dialog reset = dialog();
        assertTrue(reset instanceof FindPasswordDialog);
        // Opened from the account dialog, the reset page starts with an empty phone field.
        assertEquals("", text(reset, "telephone_et"));
        type(reset, "telephone_et", "13700137000");
        click(reset, "get_tel_verify_code_tv");
        await(() -> View.VISIBLE == view(reset, "time_count_tv").getVisibility());
        String code = server.codeFor("13700137000");
        type(reset, "verify_code_et", code);
        type(reset, "password_et", "12345");
        click(reset, "submit_tv");
        assertEquals("密码至少需要6位以上", toast());
        // Still three requests, so the too-short password was refused before sending.
        assertEquals(3, server.log.size());
        type(reset, "verify_code_et", wrong(code));
        type(reset, "password_et", "newpass1");
        click(reset, "submit_tv");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, "verify_code_et", code);
        click(reset, "submit_tv");
        // On success the page closes and the server's message is shown as a toast.
        await(() -> !reset.isShowing());
        assertEquals("密码重置成功", toast());
        Dialog back = dialog();
        assertTrue(back instanceof AccountLoginDialog);
        // The number as username together with the new password closes the account dialog, so the
        // reset took effect.
        type(back, "username_et", "13700137000");
        type(back, "password_et", "newpass1");
        ((CheckBox) view(back, "agree_ck")).setChecked(true);
        click(back, "play_game_tv");
        await(() -> !back.isShowing());

        VoiceLoginDialog.showVoiceLogin(game);
        Dialog voice = dialog();
        type(voice, "telephone_et", "13600136000");
        // The reset page opened from voice login is prefilled with the number typed there.
        click(voice, "find_password_tv");
        assertEquals("13600136000", text(dialog(), "telephone_et"));
    }

    private void smsLogin(GameActivity game, Dialog page, String phone) throws Exception {
        type(page, "verify_code_et", server.codeFor(phone));
        click(page, "submit_tv");
        await(() -> status(game).contains("\"username\":\"" + phone + "\""));
        assertFalse(page.isShowing());
    }

    private static String wrong(String code) {
        // Returns 000000 unless that is the real code, then 111111, so the result always differs
        // from the issued code.
        return "000000".equals(code) ? "111111" : "000000";
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
