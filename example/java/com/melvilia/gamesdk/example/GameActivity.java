/*
 * Example host screen that wires the SDK into a game. It shows a plain text label and registers a
 * login listener with the SessionManager singleton; the listener rewrites the label on success or
 * on cancel. It then initializes the mobile login helpers and opens the account login dialog.
 */
package com.melvilia.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melvilia.gamesdk.pro.login.AccountLoginDialog;
import com.melvilia.gamesdk.pro.login2.MobLoginHelper;
import com.melvilia.gamesdk.pro.session.SessionManager;

/**
 * 示例游戏：接入 SDK 的全部调用
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView statusTv = new TextView(this);
        statusTv.setText("未登录");
        setContentView(statusTv);
        // The listener captures statusTv, which is why the label is declared final; each callback
        // only replaces the label text.
        SessionManager.getInstance().init(this, new SessionManager.LoginListener() {
            @Override
            public void onLoginSuccess(String userInfo) {
                statusTv.setText("已登录：" + userInfo);
            }

            @Override
            public void onLoginCancel() {
                statusTv.setText("已取消登录");
            }
        });
        MobLoginHelper.initMobApi(this);
        MobLoginHelper.initVerify(this);
        AccountLoginDialog.launch(this);
    }
}
