/*
 * Tests binding the SIM number to an account that is already logged in, starting from
 * MobPhoneLoginHelper.startMobLogin. It covers the authorization page, its protocol link and
 * agreement confirm, the bind request and its effect on later phone logins, and the single
 * BindFailDialog shown for each failure. login fills the account dialog opened at game start. page
 * checks that the next launch is the authorization page and builds it. failDialog waits until
 * exactly one bind failure dialog is showing.
 */
package com.melvilia.gamesdk.pro.mobbind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.OAuthPageActivity;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.LoginInfoUtils;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.api.ApiRequest;
import com.melvilia.gamesdk.pro.db.AccountStore;
import com.melvilia.gamesdk.pro.login.AccountLoginCallback;
import com.melvilia.gamesdk.pro.login2.VoiceLoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class MobBindTest extends LoginTestBase {

    @Test
    public void bindsSimNumberToLoggedInAccount() throws Exception {
        // Operator code 46001 gives the China Unicom terms on the page and in the confirm message.
        sim("13912345678", "46001");
        GameActivity game = startGame();
        login(game);
        MobPhoneLoginHelper.startMobLogin(game);
        assertEquals("正在获取", text(view(dialog(), "loading_tv")));
        Activity page = page();
        assertEquals("139****5678", text(find(page, "dy_security_phone_tv")));
        assertEquals(FlyVerify.getVersion(), text(find(page, "dy_mob_sdk_version_tv")));
        TextView protocol = find(page, "protocal_tv");
        assertTrue(text(protocol).contains("《中国联通认证服务条款》"));
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        assertEquals(WebViewActivity.class.getName(), started());
        CheckBox agree = find(page, "agreen_protrocal_ck");
        // Unticking the box makes the login button bring up the confirm dialog checked below.
        agree.setChecked(false);
        find(page, "resume_login_btn").performClick();
        Dialog confirm = dialog();
        assertTrue(text(view(confirm, "message_tv")).contains("《中国联通认证服务条款》"));
        click(confirm, "confirm_tv");
        assertTrue(agree.isChecked());
        // verifyCompleted is checked before any waiting, so it is already set during the confirm
        // click.
        assertTrue(MobPhoneLoginHelper.verifyCompleted);
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The status text has four characters in front of the login JSON. The token taken from it
        // must be the one sent with /phone/bind.
        String token = new JSONObject(status(game).substring(4)).getString("token");
        assertTrue(server.log.contains("/phone/bind phone=13912345678&token=" + token));
        assertEquals("13912345678", new JSONObject(LoginInfoUtils.getLoginInfo(game)).getString("phone"));
        // A later phone login with the bound number lands on player1, and the saved password stays
        // as it was in both stores.
        new ApiRequest().phoneLogin("13912345678", "2", new AccountLoginCallback(game, "", "1", null));
        await(() -> status(game).contains("\"loginType\":\"1\""));
        assertTrue(status(game).contains("\"username\":\"player1\""));
        assertEquals("secret12", AccountStore.getInstance(game).queryAccounts("player1").get(0).getPassword());
        assertEquals("secret12", CommonUtils.getSavedAccounts(game).get(0).getPassword());

        MobPhoneLoginHelper.startMobLogin(game);
        page = page();
        find(page, "close_iv").performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failuresShowOneBindFailDialog() throws Exception {
        sim("13912345678", "46001");
        GameActivity game = startGame();
        // The number first logs in on its own, so the server makes it its own account. Binding it
        // to player1 afterwards is refused as already bound to another account, and one failure
        // dialog shows.
        new ApiRequest().phoneLogin("13912345678", "1", new AccountLoginCallback(game, "", "3", null));
        await(() -> status(game).startsWith("已登录"));
        login(game);
        MobPhoneLoginHelper.startMobLogin(game);
        confirm(page());
        Dialog fail = failDialog();
        assertEquals(FlyVerify.getVersion(), text(view(fail, "dy_mob_sdk_version_tv")));
        // Retrying closes the dialog and launches the page again, which the next page() call picks
        // up.
        click(fail, "resume_login_btn");
        assertFalse(fail.isShowing());

        // A ten-digit number fails the server's check of 1 followed by ten digits, so the bind
        // fails again.
        sim("1391234567", "46001");
        confirm(page());
        fail = failDialog();
        click(fail, "dy_sound_verify_tv");
        assertFalse(fail.isShowing());
        assertTrue(dialog() instanceof VoiceLoginDialog);

        // With no number at all, verification fails before any page opens, so the failure dialog
        // comes straight from startMobLogin.
        sim("", "46001");
        MobPhoneLoginHelper.startMobLogin(game);
        fail = failDialog();
        click(fail, "close_iv");
        assertFalse(fail.isShowing());
    }

    /**
     * The server registers an unknown username on its first login if the password has at least six
     * characters.
     */
    private void login(GameActivity game) throws InterruptedException {
        Dialog d = dialog();
        type(d, "username_et", "player1");
        type(d, "password_et", "secret12");
        ((CheckBox) view(d, "agree_ck")).setChecked(true);
        click(d, "play_game_tv");
        await(() -> status(game).contains("\"username\":\"player1\""));
    }

    private String started() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Peeking keeps the intent for building the page, while started() pops it and checks the
     * class.
     */
    private Activity page() {
        Intent i = shadowOf(app).peekNextStartedActivity();
        assertEquals(OAuthPageActivity.class.getName(), started());
        return Robolectric.buildActivity(OAuthPageActivity.class, i).setup().get();
    }

    private static void confirm(Activity page) {
        ((CheckBox) find(page, "agreen_protrocal_ck")).setChecked(true);
        find(page, "resume_login_btn").performClick();
    }

    /**
     * The first wait accepts any count; the size check then fails the test if one failure opened
     * more than one dialog.
     */
    private static Dialog failDialog() throws InterruptedException {
        await(() -> !fails().isEmpty());
        assertEquals(1, fails().size());
        return fails().get(0);
    }

    /**
     * getShownDialogs keeps dialogs that were already dismissed, so isShowing filters down to the
     * open ones.
     */
    private static List<Dialog> fails() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof BindFailDialog && d.isShowing()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.view.View> T find(Activity a, String name) {
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }
}
