/*
 * Drives the example game's account login dialog against the test server. The tests cover a first
 * login and how it is stored, local refusals, the agreement prompt, server and network errors, the
 * remembered-account list with selection and deletion, and focus styling, help and agreement links
 * and the alternate-login label. Logins go through login, which ticks the agreement box and waits
 * on a condition, by default the username appearing in the game's status.
 */
package com.melvilia.gamesdk.pro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.webview.WebViewActivity;
import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.db.AccountStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends LoginTestBase {

    @Test
    public void newAccountLogsInAndIsRemembered() throws Exception {
        final GameActivity game = startGame();
        Dialog dialog = dialog();
        assertTrue(dialog instanceof AccountLoginDialog);
        login(game, dialog, "player1", "secret12");
        // The status holds the user data given to the game, the dialog is closed, and AccountStore
        // has the typed password.
        assertTrue(status(game).contains("\"username\":\"player1\""));
        assertFalse(dialog.isShowing());
        assertEquals("secret12", AccountStore.getInstance(game).queryAccounts("player1").get(0).getPassword());
    }

    @Test
    public void refusalsAgreementAndWrongPassword() throws Exception {
        final GameActivity game = startGame();
        Dialog dialog = dialog();
        // Each row is username, password and the expected toast; all are refused before any
        // request, as the empty log later shows.
        String[][] refused = {{"", "secret12", "请输入用户名"}, {"player1", "", "请输入密码"}, {"player1", "12345", "密码至少需要6位以上"}};
        for (String[] values : refused) {
            type(dialog, "username_et", values[0]);
            type(dialog, "password_et", values[1]);
            click(dialog, "play_game_tv");
            assertEquals(values[2], toast());
        }
        type(dialog, "username_et", "player1");
        // The agreement box stays unticked here, so play_game_tv first asks for consent; the
        // spaces are trimmed, giving password=123456 in the request.
        type(dialog, "password_et", " 123456 ");
        click(dialog, "play_game_tv");
        Dialog confirm = dialog();
        assertEquals("用户协议及隐私协议", ((TextView) view(confirm, "title_tv")).getText().toString());
        click(confirm, "cancel_tv");
        assertFalse(confirm.isShowing());
        // Cancelling the consent dialog sent nothing to the server.
        assertTrue(server.log.isEmpty());
        click(dialog, "play_game_tv");
        // Confirming the consent lets the same login go through.
        click(dialog(), "confirm_tv");
        await(() -> status(game).startsWith("已登录"));
        assertEquals("/login/account username=player1&password=123456", server.log.get(0));

        String loggedIn = status(game);
        AccountLoginDialog.launch(game);
        Dialog again = dialog();
        // A wrong password keeps the dialog open and shows the server's message as a toast.
        login(game, again, "player1", "wrongpw1", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        // With the server stopped, the request fails, the toast starts with 网络异常, and the game's
        // status still shows the earlier login.
        server.stop();
        login(game, again, "player1", "secret12", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络异常"));
        assertTrue(again.isShowing());
        assertEquals(loggedIn, status(game));
    }

    @Test
    public void rememberedAccounts() throws Exception {
        GameActivity game = startGame();
        login(game, dialog(), "player1", "secret12");
        AccountLoginDialog.launch(game);
        login(game, dialog(), "player2", "secret22");
        AccountLoginDialog.launch(game);
        Dialog dialog = dialog();
        // The latest login is prefilled with its password, and the arrow shows because accounts
        // are remembered.
        assertEquals("player2", text(dialog, "username_et"));
        assertEquals("secret22", text(dialog, "password_et"));
        ImageView arrow = view(dialog, "arrow_down_iv");
        assertEquals(View.VISIBLE, arrow.getVisibility());
        click(dialog, "arrow_down_iv");
        ListView list = view(dialog, "list_view");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two accounts, with player2 at row 0 and player1 at row 1, as the highlight and the later
        // deletion confirm.
        assertEquals(2, list.getAdapter().getCount());
        // populateItems creates the row views, which Robolectric does not lay out on its own.
        shadowOf(list).populateItems();
        // Only the row of the account currently in the fields is drawn in dy_theme_blue.
        assertEquals(color(dialog, "dy_theme_blue"), row(list, 0).getCurrentTextColor());
        assertNotEquals(color(dialog, "dy_theme_blue"), row(list, 1).getCurrentTextColor());
        ((View) row(list, 1).getParent()).performClick();
        assertEquals("player1", text(dialog, "username_et"));
        assertEquals("secret12", text(dialog, "password_et"));
        assertEquals(View.GONE, list.getVisibility());

        click(dialog, "arrow_down_iv");
        shadowOf(list).populateItems();
        // Deleting row 0 removes player2 from both AccountStore and CommonUtils's saved list, and
        // the adapter shrinks to one.
        View delete = ((View) row(list, 0).getParent()).findViewById(res(game, "delete_iv", "id"));
        delete.performClick();
        assertTrue(AccountStore.getInstance(game).queryAccounts("player2").isEmpty());
        assertEquals(1, CommonUtils.getSavedAccounts(game).size());
        assertEquals(1, list.getAdapter().getCount());
        click(dialog, "arrow_down_iv");
        shadowOf(list).populateItems();
        ((View) row(list, 0).getParent()).findViewById(res(game, "delete_iv", "id")).performClick();
        assertEquals("", text(dialog, "username_et"));
        assertEquals(View.GONE, arrow.getVisibility());
    }

    @Test
    public void focusLinksAndLoginLabel() {
        GameActivity game = startGame();
        Dialog dialog = dialog();
        // With custom-AppKey present, the alternate login is labelled 一键登录.
        assertEquals("一键登录", text(dialog, "phone_login_tv"));
        type(dialog, "username_et", "player1");
        type(dialog, "password_et", "secret12");
        // Focus on a filled username shows its clear icon and marks the field with the selected
        // icon and a blue underline.
        focus(dialog, "username_et", true);
        assertEquals(View.VISIBLE, view(dialog, "clear_username_iv").getVisibility());
        assertIcon(dialog, "account_iv", "dy_sdk_account_sel", "account_bottom_line", "dy_theme_blue");
        focus(dialog, "username_et", false);
        // Moving focus away hides the username clear icon and returns that field to its normal
        // icon and grey line.
        focus(dialog, "password_et", true);
        assertEquals(View.GONE, view(dialog, "clear_username_iv").getVisibility());
        assertIcon(dialog, "account_iv", "dy_sdk_account_nor", "account_bottom_line", "dy_theme_line_grey");
        assertIcon(dialog, "pwd_iv", "dy_sdk_password_sel", "pwd_bottom_line", "dy_theme_blue");
        click(dialog, "clear_password_iv");
        assertEquals("", text(dialog, "password_et"));
        focus(dialog, "password_et", false);
        assertIcon(dialog, "pwd_iv", "dy_sdk_password_nor", "pwd_bottom_line", "dy_theme_line_grey");

        // The help link and both agreement links open WebViewActivity with the url from the
        // matching custom-* metadata; the first span is the agreement and the second the privacy
        // policy.
        click(dialog, "contact_kefu_tv");
        assertOpened(meta().getString("custom-KefuUrl"));
        TextView protocol = view(dialog, "protocal_tv");
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        links[0].onClick(protocol);
        assertOpened(meta().getString("custom-AgreementUrl"));
        links[1].onClick(protocol);
        assertOpened(meta().getString("custom-PrivacyUrl"));

        // Without custom-AppKey, a newly launched dialog offers 短信登录 instead.
        meta().remove("custom-AppKey");
        AccountLoginDialog.launch(game);
        assertEquals("短信登录", text(dialog(), "phone_login_tv"));
    }

    private void login(GameActivity game, Dialog dialog, String username, String password) throws Exception {
        login(game, dialog, username, password, () -> status(game).contains("\"username\":\"" + username + "\""));
    }

    private void login(GameActivity game, Dialog dialog, String username, String password,
                       java.util.function.BooleanSupplier done) throws Exception {
        type(dialog, "username_et", username);
        type(dialog, "password_et", password);
        ((CheckBox) view(dialog, "agree_ck")).setChecked(true);
        click(dialog, "play_game_tv");
        await(done);
    }

    /** Robolectric lays dialogs out too small to take focus, so the focus change is handed over. */
    private static void focus(Dialog dialog, String name, boolean hasFocus) {
        View field = view(dialog, name);
        field.getOnFocusChangeListener().onFocusChange(field, hasFocus);
    }

    private void assertOpened(String url) {
        // Takes the next started activity, so each call checks the page opened by the step just
        // before it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    private static void assertIcon(Dialog dialog, String icon, String drawable, String line, String color) {
        ImageView image = view(dialog, icon);
        // Compares the icon's source drawable id and the underline's background colour, both
        // looked up by resource name.
        assertEquals(res(dialog.getContext(), drawable, "drawable"), shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(color(dialog, color), ((ColorDrawable) view(dialog, line).getBackground()).getColor());
    }

    private static int color(Dialog dialog, String name) {
        return dialog.getContext().getColor(res(dialog.getContext(), name, "color"));
    }

    private static int res(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static TextView row(ListView list, int position) {
        // Finds the username text inside the given list child.
        return (TextView) list.getChildAt(position).findViewById(res(list.getContext(), "username_tv", "id"));
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
