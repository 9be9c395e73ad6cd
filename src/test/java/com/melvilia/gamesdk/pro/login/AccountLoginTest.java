package com.melvilia.gamesdk.pro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.melvilia.gamesdk.LoginTestBase;
import com.melvilia.gamesdk.example.GameActivity;
import com.melvilia.gamesdk.pro.db.AccountStore;

import org.junit.Test;

public class AccountLoginTest extends LoginTestBase {

    @Test
    public void newAccountLogsInAndIsRemembered() throws Exception {
        final GameActivity game = startGame();
        Dialog dialog = dialog();
        assertTrue(dialog instanceof AccountLoginDialog);
        type(dialog, "username_et", "player1");
        type(dialog, "password_et", "secret12");
        ((CheckBox) view(dialog, "agree_ck")).setChecked(true);
        click(dialog, "play_game_tv");
        await(() -> status(game).startsWith("已登录"));
        assertTrue(status(game).contains("\"username\":\"player1\""));
        assertFalse(dialog.isShowing());
        assertEquals("secret12", AccountStore.getInstance(game).queryAccounts("player1").get(0).getPassword());
    }
}
