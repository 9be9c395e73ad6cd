/*
 * Shows a username-and-password login dialog that fills in the first stored account and lets the
 * user pick or delete other stored accounts from a drop-down list. initView must bind every widget
 * field before initData and initListener run, because both use those fields without null checks.
 * The play button checks the input and, if the checkbox is unchecked, asks the user to agree to
 * the protocols before doLogin runs. doLogin clears the stored login info and sends the
 * credentials through ApiRequest. The phone-login and forgot-password links open another screen
 * and dismiss this one.
 */
package com.melvilia.gamesdk.pro.login;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.base.BaseDialog;
import com.melvilia.gamesdk.core.utils.CommonUtils;
import com.melvilia.gamesdk.core.utils.DialogUtils;
import com.melvilia.gamesdk.core.utils.LoginInfoUtils;
import com.melvilia.gamesdk.core.utils.ProtocolTextUtils;
import com.melvilia.gamesdk.core.utils.ResourceUtils;
import com.melvilia.gamesdk.core.utils.ToastUtils;
import com.melvilia.gamesdk.pro.bean.AccountRecord;
import com.melvilia.gamesdk.pro.dialog.ConfirmDialogBuilder;
import com.melvilia.gamesdk.pro.db.AccountStore;
import com.melvilia.gamesdk.pro.login2.MobLoginHelper;
import com.melvilia.gamesdk.pro.api.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: AccountLoginDialog
 * Description:账号密码登录界面
 */
public class AccountLoginDialog extends BaseDialog {
    /**
     * Accounts offered in the drop-down; filled by initData and shrunk by the delete handler, and
     * passed to the adapter when showAccounts first builds it.
     */
    private List<AccountRecord> mAccountList = new ArrayList<>();
    /**
     * Built lazily on the first opening of the drop-down, so it stays null until the arrow is
     * clicked.
     */
    private AccountAdapter mAccountAdapter;

    private TextView forgetPasswordTv;

    private ImageView clearUsernameIv;
    private ImageView clearPasswordIv;
    private TextView playGameTv;
    private TextView phoneLoginTv;
    private CheckBox agreeCheckBox;
    private TextView contactKefuTv;
    private TextView protocolTv;
    private ImageView accountIv;
    private View accountBottomLine;
    private View pwdBottomLine;
    private ImageView pwdIv;
    private ImageView arrowDownIv;
    EditText usernameEditText;
    EditText passwordEditText;
    private ListView accountListView;

    public AccountLoginDialog(final Activity activity) {
        super(activity);
    }

    /**
     * Both the phone-login and forgot-password handlers call this after opening their next screen.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Runs each time the drop-down opens: the first call builds the adapter and its item handlers,
     * and later calls only refresh it with notifyDataSetChanged.
     */
    private void showAccounts(){
        if (mAccountAdapter == null){
            mAccountAdapter = new AccountAdapter(getActivity(), mAccountList, 0);
            accountListView.setAdapter(mAccountAdapter);
            mAccountAdapter.setItemListener(new AccountAdapter.ItemListener() {
                        @Override
                        public void onItemClick(int position, AccountRecord account) {
                            // The username must be set before the password, because once the
                            // username watcher is registered, any username change clears the
                            // password field.
                            usernameEditText.setText(account.getUsername());
                            passwordEditText.setText(account.getPassword());
                            usernameEditText.setSelection(usernameEditText.getText().length());
                            passwordEditText.setSelection(passwordEditText
                                    .getText().length());
                            // 关闭listView
                            accountListView.setVisibility(View.GONE);
                            arrowDownIv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_login_arrow_down"));
                        }

                        @Override
                        public void onItemDelete(int position, AccountRecord account) {
                            // Blanks both fields only when the deleted entry is the account
                            // currently typed in, so deleting some other account leaves the form
                            // alone.
                            if (account.getUsername().equals(
                                    usernameEditText.getText().toString())) {
                                usernameEditText.setText("");
                                passwordEditText.setText("");
                            }
                            // The account is removed from the account store, the saved-account
                            // list and the in-memory list, so it does not come back the next time
                            // initData merges the two sources.
                            AccountStore.getInstance(getContext()).deleteAccount(
                                    account);
                            CommonUtils.removeSavedAccount(getContext(), account.getUsername());
                            mAccountList.remove(account);
                            accountListView.setVisibility(View.GONE);
                            // Hides the arrow once the last account is gone: with one entry left,
                            // deleting it makes the size 0 and the empty drop-down can no longer
                            // be opened.
                            if (mAccountList.size() > 0){
                                arrowDownIv.setVisibility(View.VISIBLE);
                            }else {
                                arrowDownIv.setVisibility(View.GONE);
                            }
                            arrowDownIv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_login_arrow_down"));
                        }
                    });
        }else {
            mAccountAdapter.notifyDataSetChanged();
        }
        // Passes the text typed at this moment, so edits made since the last opening are reflected
        // in the list.
        mAccountAdapter.setCurrentAccount(usernameEditText.getText().toString());
    }

    @Override
    public void initData() {
        //开启协议变色
        ProtocolTextUtils.setProtocolText(protocolTv);
        // The stored accounts are merged with the saved accounts before the first entry is taken
        // as the default.
        List<AccountRecord> accounts = AccountStore.getInstance(getContext()).queryAccounts(null);
        CommonUtils.mergeAccounts(accounts, CommonUtils.getSavedAccounts(getContext()));
        if (accounts != null && accounts.size() > 0) {
            // Prefills the first merged account. The username is set before the password for the
            // same reason as in the item click handler.
            AccountRecord account = accounts.get(0);
            usernameEditText.setText(account.getUsername());
            passwordEditText.setText(account.getPassword());
            usernameEditText.setSelection(usernameEditText.getText().length());
            passwordEditText.setSelection(passwordEditText.getText().length());
            arrowDownIv.setVisibility(View.VISIBLE);
            //将账号list赋值
            mAccountList.clear();
            mAccountList.addAll(accounts);
        }else {
            arrowDownIv.setVisibility(View.GONE);
        }
        //根据是否有key判断登录方式显示什么登录
        if (!TextUtils.isEmpty(MobLoginHelper.getAppKey(getContext()))) {
            phoneLoginTv.setText("一键登录");
        } else {
            phoneLoginTv.setText("短信登录");
        }
    }

    @Override
    public void initListener() {
        // 游戏
        playGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before the checks, so "  abc12 " becomes "abc12", has
                // length 5 and is rejected by the six-character rule.
                final String account = usernameEditText.getText()
                        .toString().trim();
                final String password = passwordEditText.getText()
                        .toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                if (password.length() < 6) {
                    ToastUtils.show("密码至少需要6位以上");
                    return;
                }
                // When the checkbox is unchecked, login waits for the confirm button of a protocol
                // dialog, which calls doLogin with the values captured at this click.
                if (!agreeCheckBox.isChecked()) {

                    final ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
                    builder.setTitle("用户协议及隐私协议")
                            .setMessage("我已阅读并同意<font color='#000000'>《用户协议》</font>与<font color='#000000'>《隐私协议》</font>")
                            .setCancelText("取消")
                            .setConfirmText("同意")
                            .setOnConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doLogin(account, password);
                                }
                            });
                    DialogUtils.showConfirmDialog(getActivity(), builder);
                } else {
                    doLogin(account, password);
                }
            }
        });
        //短信登录／一键登录
        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty app key starts one-tap login; otherwise the SMS login page opens. In
                // both cases this dialog is dismissed.
                if (!TextUtils.isEmpty(MobLoginHelper.getAppKey(getActivity()))) {
                    MobLoginHelper.startLogin(getActivity());
                } else {
                    PhoneLoginPage.show(getActivity());
                }
                dismiss();
            }
        });
        //联系客服
        contactKefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openCustomerService(getActivity());
            }
        });
        // 清除用户名
        clearUsernameIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usernameEditText.setText("");
            }
        });
        // 清除密码
        clearPasswordIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });
        //账号输入框焦点变化
        usernameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text; the icon and
                // underline switch between the selected and normal drawable and colour.
                if (hasFocus){
                    if (usernameEditText.getText().length() > 0){
                        clearUsernameIv.setVisibility(View.VISIBLE);
                    }else {
                        clearUsernameIv.setVisibility(View.GONE);
                    }
                    //焦点进来之后，设置图标为选中图标
                    accountIv.setImageResource(ResourceUtils.getDrawableId(getContext(),"dy_sdk_account_sel"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(),"dy_theme_blue")));
                }else {
                    clearUsernameIv.setVisibility(View.GONE);
                    //设置未选中的图标
                    accountIv.setImageResource(ResourceUtils.getDrawableId(getContext(),"dy_sdk_account_nor"));
                    accountBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(),"dy_theme_line_grey")));
                }
            }
        });
        //密码输入框焦点变化
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the username focus logic for the password row.
                if (hasFocus){
                    if (passwordEditText.getText().length() > 0){
                        clearPasswordIv.setVisibility(View.VISIBLE);
                    }else {
                        clearPasswordIv.setVisibility(View.GONE);
                    }
                    //焦点进来之后，设置图标为选中图标
                    pwdIv.setImageResource(ResourceUtils.getDrawableId(getContext(),"dy_sdk_password_sel"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(),"dy_theme_blue")));
                }else {
                    clearPasswordIv.setVisibility(View.GONE);
                    //设置未选中的图标
                    pwdIv.setImageResource(ResourceUtils.getDrawableId(getActivity(),"dy_sdk_password_nor"));
                    pwdBottomLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId(getActivity(),"dy_theme_line_grey")));
                }
            }
        });
        // 文本输入监听
        usernameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The hasFocus check keeps programmatic text changes, such as picking an account,
                // from showing the clear icon on an unfocused field.
                if (s != null && s.length() > 0 && usernameEditText.hasFocus()) {
                    clearUsernameIv.setVisibility(View.VISIBLE);
                } else {
                    clearUsernameIv.setVisibility(View.GONE);
                }
                // 收起账号列表
                accountListView.setVisibility(View.GONE);
                // Any edit to the username collapses the drop-down and resets the arrow, so the
                // list never stays open over text that no longer matches it.
                arrowDownIv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_login_arrow_down"));
                // 同步清空密码框
                passwordEditText.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The password watcher only toggles the clear icon; unlike the username watcher,
                // it never clears the other field.
                if (s!=null&&s.length() > 0 && passwordEditText.hasFocus()) {
                    clearPasswordIv.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 下拉列表
        arrowDownIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the list's current visibility. Opening calls showAccounts first, so
                // mAccountAdapter is not null when updateListView runs.
                if (accountListView.getVisibility() == View.VISIBLE) {
                    // 关闭ListView
                    accountListView.setVisibility(View.GONE);
                    arrowDownIv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_login_arrow_down"));
                } else {
                    // 显示ListView
                    showAccounts();
                    mAccountAdapter.updateListView(accountListView);
                    accountListView.setVisibility(View.VISIBLE);
                    arrowDownIv.setImageResource(ResourceUtils.getDrawableId(getActivity(), "dy_sdk_login_arrow_up_icon"));
                }
            }
        });
        // 忘记密码
        forgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recovery dialog with an empty string argument and then dismisses this
                // one.
                FindPasswordDialog.show(getActivity(), "");
                dismiss();
            }
        });
    }

    @Override
    public void initView() {
        // Each lookup name must match a view id in the layout returned by getLayoutName; the casts
        // fail if the view types differ.
        contactKefuTv = (TextView) findViewByName("contact_kefu_tv");
        usernameEditText = (EditText) findViewByName("username_et");
        passwordEditText = (EditText) findViewByName("password_et");
        playGameTv = (TextView) findViewByName("play_game_tv");
        phoneLoginTv = (TextView) findViewByName("phone_login_tv");
        clearUsernameIv = (ImageView) findViewByName("clear_username_iv");
        clearPasswordIv = (ImageView) findViewByName("clear_password_iv");
        accountListView = (ListView) findViewByName("list_view");
        forgetPasswordTv = (TextView) findViewByName("forget_password_tv");
        accountIv = (ImageView) findViewByName("account_iv");
        // The underlines are used only for their background colour, so they are kept as plain
        // Views with no cast.
        accountBottomLine=  findViewByName("account_bottom_line");
        pwdIv = (ImageView) findViewByName("pwd_iv");
        pwdBottomLine = findViewByName("pwd_bottom_line");
        arrowDownIv = (ImageView) findViewByName("arrow_down_iv");
        agreeCheckBox = (CheckBox) findViewByName("agree_ck");
        protocolTv = (TextView) findViewByName("protocal_tv");
    }

    /**
     * Clears the stored login info before the request is sent, so nothing from an earlier session
     * is left if this login does not complete.
     */
    private void doLogin(final String account, final String password) {
        //登录之前将数据置空
        LoginInfoUtils.saveLoginInfo(getContext(), null);
        //发送账号密码登录
        ApiRequest apiRequest = new ApiRequest();
        // The callback receives the activity, the password, the fixed value "2" and this dialog
        // itself.
        apiRequest.accountLogin(account, password, new AccountLoginCallback(getActivity(), password, "2", this));
    }

    @Override
    public String getLayoutName() {
        // The layout resource is resolved by this name rather than through a generated id.
        return "dy_login_with_account_activity";
    }

    /**
     * Static entry point: builds a new dialog for the activity and hands it to DialogUtils to
     * display.
     */
    public static void launch(Activity activity) {
        DialogUtils.showDialog(activity, new AccountLoginDialog(activity));
    }
}
