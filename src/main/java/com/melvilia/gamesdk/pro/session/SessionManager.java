/*
 * Holds, for the whole process, the game's activity and login listener set by init, and relays
 * login results to that listener. Results reported before init, or while the listener is null, are
 * dropped. init also starts ConfigManager with the same activity, and a later init replaces both
 * values.
 */
package com.melvilia.gamesdk.pro.session;

import android.app.Activity;

import com.melvilia.gamesdk.core.utils.ConfigManager;

/**
 * 游戏与 SDK 的会话：保存游戏的 Activity 与登录监听
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private Activity activity;
    private LoginListener loginListener;

    /**
     * 登录结果回调给游戏
     */
    public interface LoginListener {
        void onLoginSuccess(String userInfo);

        void onLoginCancel();
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 游戏启动时调用一次
     */
    public void init(Activity activity, LoginListener listener) {
        this.activity = activity;
        this.loginListener = listener;
        ConfigManager.getInstance().init(activity);
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    public void onLoginSuccess(String userInfo) {
        if (loginListener != null) {
            loginListener.onLoginSuccess(userInfo);
        }
    }

    public void onLoginCancel() {
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
    }
}
