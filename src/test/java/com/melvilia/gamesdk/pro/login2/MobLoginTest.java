/*
 * Drives one-click phone login end to end under Robolectric. Each test sets a SIM number and
 * operator code, starts the example game and clicks through the SDK's dialogs and the
 * authorization page. It then checks the game status text, the server log, toasts and the stored
 * phone history. The helpers work as follows: started pops the next launched activity and checks
 * its class, page builds the authorization page from a captured intent, failed and accountDialog
 * check the dialog returned by dialog(), and history fills the phone history through token
 * exchanges at the server. Launches are consumed in order, so each started call must match the
 * next activity the code started.
 */
package com.melvilia.gamesdk.pro.login2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.OAuthPageActivity;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.Collections;

public class MobLoginTest extends LoginTestBase {
    private static final String NUMBER = "13912345678";

    @Test
    public void oneClickLoginThroughAuthPage() throws Exception {
        // Operator code 46000 gives the China Mobile terms on the page, as the links check below
        // shows; 46001 and 46003 later switch them to China Unicom and China Telecom.
        sim(NUMBER, "46000");
        GameActivity game = startGame();
        click(dialog(), "phone_login_tv");
        Dialog loading = dialog();
        // The loading dialog is read before the page is set up, because it is no longer showing
        // once the page exists.
        assertEquals("正在获取", ((TextView) view(loading, "loading_tv")).getText().toString());
        Intent intent = started(OAuthPageActivity.class);
        Activity page = page(intent);
        assertFalse(loading.isShowing());
        // The number is masked in the middle: 13912345678 keeps its first three and last four
        // digits, which gives 139****5678.
        assertEquals("139****5678", text(page, "dy_security_phone_tv"));
        TextView protocol = find(page, "protocal_tv");
        Spanned line = (Spanned) protocol.getText();
        StringBuilder links = new StringBuilder();
        // Each clickable span must open a WebViewActivity. The loop joins each span's text with
        // the url that was launched, so the order of the spans, and of the launches, must match
        // the expected string.
        for (ClickableSpan span : line.getSpans(0, line.length(), ClickableSpan.class)) {
            span.onClick(protocol);
            links.append(line.subSequence(line.getSpanStart(span), line.getSpanEnd(span)))
                    .append(started(WebViewActivity.class).getStringExtra("url"));
        }
        assertEquals("《中国移动认证服务条款》https://wap.cmpassport.com/resources/html/contract.html《用户协议》"
                + meta().getString("custom-AgreementUrl") + "《隐私协议》" + meta().getString("custom-PrivacyUrl"), links.toString());
        find(page, "kefu_tv").performClick();
        assertEquals(meta().getString("custom-KefuUrl"), started(WebViewActivity.class).getStringExtra("url"));

        // Logging in with the agreement unticked brings up a confirm dialog; confirming ticks the
        // box and goes on with the login.
        find(page, "resume_login_btn").performClick();
        click(dialog(), "confirm_tv");
        assertTrue(((CheckBox) find(page, "agreen_protrocal_ck")).isChecked());
        await(() -> status(game).startsWith("已登录"));
        assertTrue(status(game).contains("\"phone\":\"" + NUMBER + "\""));
        // type=1 marks the login from the one-click page; a pick from the history in the next test
        // is logged with type=2 instead.
        assertTrue(server.log.contains("/login/phone phone=" + NUMBER + "&type=1"));
        assertEquals(Collections.singletonList(NUMBER), DyMobApi.getHistoryPhoneList(app));

        // The same captured intent is built again under another operator, so the terms text
        // follows the SIM operator read when the page is created.
        sim(NUMBER, "46001");
        page = page(intent);
        assertTrue(text(page, "protocal_tv").contains("《中国联通认证服务条款》"));
        // Going back from the page leaves the account dialog for this game, which is dismissed so
        // that the later accountDialog check sees the one opened by the account link.
        page.onBackPressed();
        accountDialog(game).dismiss();
        sim(NUMBER, "46003");
        page = page(intent);
        assertTrue(text(page, "protocal_tv").contains("《中国电信认证服务条款》"));
        find(page, "account_login_tv").performClick();
        assertTrue(page.isFinishing());
        accountDialog(game);
    }

    @Test
    public void phoneHistoryLogin() throws Exception {
        sim(NUMBER, "46000");
        GameActivity game = startGame();
        // With only one number in the history, the local phone dialog hides the arrow, since there
        // is nothing else to pick.
        history(game, "13800000001");
        click(dialog(), "phone_login_tv");
        LocalPhoneDialog local = (LocalPhoneDialog) dialog();
        assertEquals(View.GONE, local.arrowDownIcon.getVisibility());
        click(local, "back_iv");
        Dialog account = accountDialog(game);

        // After three more entries, the newest number (…0004) is preselected and the arrow shows.
        // The popup then holds three entries, and its third entry selects …0002.
        history(game, "13800000002", "13800000003", "13800000004");
        click(account, "phone_login_tv");
        local = (LocalPhoneDialog) dialog();
        assertEquals("138****0004", local.phoneNumberText.getText().toString());
        assertEquals(View.VISIBLE, local.arrowDownIcon.getVisibility());
        click(local, "arrow_down_iv");
        assertTrue(local.phonePopup.isShowing());
        ListView list = local.phonePopup.getContentView().findViewById(local.getContext().getResources()
                .getIdentifier("list_view", "id", app.getPackageName()));
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("138****0002", local.phoneNumberText.getText().toString());
        click(local, "login_tv");
        click(dialog(), "confirm_tv");
        assertTrue(((CheckBox) view(local, "agree_ck")).isChecked());
        // Waits for both the login status and the /mob/upload entry, because the upload can be
        // logged after the game already shows the login.
        await(() -> status(game).startsWith("已登录") && server.log.contains("/mob/upload phone=13800000002"));
        assertTrue(server.log.contains("/login/phone phone=13800000002&type=2"));

        // On a fresh start, resume_tv leaves the history picker, closes it and launches the
        // one-click page.
        startGame();
        click(dialog(), "phone_login_tv");
        local = (LocalPhoneDialog) dialog();
        click(local, "resume_tv");
        started(OAuthPageActivity.class);
        assertFalse(local.isShowing());
    }

    @Test
    public void failureDialogOffersOtherWays() throws Exception {
        // An empty SIM number makes verification fail with code 2. The toast joins the code and
        // the message, giving 2未获取到本机号码, and it is the first toast of this test.
        sim("", "46000");
        GameActivity game = startGame();
        click(dialog(), "phone_login_tv");
        Dialog fail = failed("2未获取到本机号码", 1);
        // Retrying without a number keeps the failure dialog open and only adds a toast saying
        // that one-click login is not supported.
        click(fail, "resume_login_btn");
        assertTrue(fail.isShowing());
        assertTrue(toast().startsWith("当前不支持一键登录"));
        click(fail, "dy_sound_verify_tv");
        Dialog voice = dialog();
        assertTrue(voice instanceof VoiceLoginDialog && voice.isShowing());
        assertFalse(fail.isShowing());

        sim(NUMBER, "46000");
        // Init with an empty app key leaves verification uninitialised. So going back from the
        // voice dialog fails with code 1 even though a number is now set. That failure is the
        // third toast shown in this test.
        FlyVerify.init(app, "", "");
        click(voice, "back_iv");
        fail = failed("1未初始化", 3);
        click(fail, "account_password_login_tv");
        click(accountDialog(game), "phone_login_tv");
        fail = dialog();
        click(fail, "close_iv");
        assertFalse(fail.isShowing());

        // Here the number is set only after the failure dialog opens, so the retry button finds
        // it, launches the page and closes the dialog.
        sim("", "46000");
        startGame();
        click(dialog(), "phone_login_tv");
        fail = dialog();
        sim(NUMBER, "46000");
        click(fail, "resume_login_btn");
        started(OAuthPageActivity.class);
        assertFalse(fail.isShowing());
    }

    /**
     * toasts is the running total shown so far in the test, not a count for this dialog alone.
     */
    private Dialog failed(String message, int toasts) {
        Dialog d = dialog();
        assertTrue(d instanceof MobLoginFailDialog && d.isShowing());
        assertEquals(message, toast());
        assertEquals(toasts, ShadowToast.shownToastCount());
        return d;
    }

    private static Dialog accountDialog(Activity game) {
        Dialog d = dialog();
        assertTrue(d instanceof AccountLoginDialog && d.isShowing());
        assertSame(game, ((AccountLoginDialog) d).getActivity());
        return d;
    }

    /**
     * Pops the next launch, so repeated calls walk the launches in order. When nothing was
     * launched, getComponent on the null intent throws instead of failing an assertion.
     */
    private Intent started(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * idle() lets work posted during setup run before the caller asserts on the page.
     */
    private static Activity page(Intent intent) {
        Activity page = Robolectric.buildActivity(OAuthPageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity a, String name) {
        return (T) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    private static String text(Activity a, String name) {
        return ((TextView) find(a, name)).getText().toString();
    }

    /** Fills the history as one-click login does: a stand-in token exchanged at the server. */
    private void history(Activity game, String... phones) throws Exception {
        for (String p : phones) {
            DyMobVerifyResult r = new DyMobVerifyResult();
            // The token is the URL-safe Base64 of the number, which the server's /mob/phone
            // decodes back to that number.
            r.setToken(Base64.getUrlEncoder().encodeToString(p.getBytes()));
            // The one-element array lets the anonymous callback hand back its result. Both
            // callbacks set it, so the wait ends on failure as well.
            String[] got = {null};
            DyMobApi.getPhoneNum(game, r, new OnPhoneCallback() {
                public void onSuccess(String phone) {
                    got[0] = phone;
                }

                public void onFailure(int code, String msg) {
                    got[0] = msg;
                }
            });
            // Each exchange finishes before the next starts, so the numbers reach the history in
            // the order given.
            await(() -> got[0] != null);
        }
    }
}
