/*
 * Singleton holding the application Context that the SDK's static utilities use. It also exposes
 * the server, agreement, privacy and customer service URLs read from manifest meta-data.
 */
package com.melvilia.gamesdk.core.utils;

import android.content.Context;

/**
 * SDK 配置，与 custom-AppKey 一样写在游戏清单的 meta-data 中
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private Context context;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 由 SessionManager 在游戏初始化时调用，工具类从这里取得 Context
     */
    public void init(Context context) {
        // Storing the application context keeps this long-lived singleton from holding on to an
        // Activity. init must run before any getter here, and before ToastUtils or OperatorUtils,
        // because they all read through this field.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 登录服务器地址，例如 http://127.0.0.1:8080
     */
    public String getServerUrl() {
        // ApiRequest appends endpoint paths straight onto this value, so it should have no
        // trailing slash.
        return CommonUtils.getMetaData(context, "custom-ServerUrl");
    }

    public String getAgreementUrl() {
        return CommonUtils.getMetaData(context, "custom-AgreementUrl");
    }

    public String getPrivacyUrl() {
        return CommonUtils.getMetaData(context, "custom-PrivacyUrl");
    }

    public String getCustomerServiceUrl() {
        return CommonUtils.getMetaData(context, "custom-KefuUrl");
    }
}
