/*
 * Abstract base for SDK dialogs. onCreate removes the title bar and inflates the layout whose
 * resource name the subclass returns, looked up through ResourceUtils. It then runs initView,
 * initData and initListener in that order, so later hooks can use views found in earlier ones.
 */
package com.melvilia.gamesdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melvilia.gamesdk.core.utils.ResourceUtils;

/**
 * ClassName: BaseDialog
 * Description:弹窗基类，按名称加载布局，再依次调用 initView、initData、initListener
 */
public abstract class BaseDialog extends Dialog {
    /**
     * Kept alongside getContext(), which for a Dialog can be a themed wrapper; getActivity returns
     * exactly the Activity passed in.
     */
    private final Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(getContext(), getLayoutName()));
        initView();
        initData();
        initListener();
    }

    /**
     * 布局文件名，例如 dy_login_with_account_activity
     */
    public abstract String getLayoutName();

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public Activity getActivity() {
        return activity;
    }

    public View findViewByName(String name) {
        return findViewById(ResourceUtils.getId(getContext(), name));
    }

    public void close() {
        dismiss();
    }
}
