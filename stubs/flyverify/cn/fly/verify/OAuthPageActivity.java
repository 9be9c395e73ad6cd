/** Stand-in for the one-click sign-in library: the authorization page. */
package cn.fly.verify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.*;
import cn.fly.verify.datatype.VerifyResult;
import cn.fly.verify.ui.component.LoginAdapter;
import java.util.Base64;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class OAuthPageActivity extends Activity {
    private LoginAdapter adapter;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        FlyVerify.page = this;
        final String n = FlyVerify.number(this);
        LinearLayout root = column(), body = column();
        RelativeLayout title = new RelativeLayout(this);
        title.addView(text(new TextView(this), "一键登录"));
        TextView number = text(new TextView(this), n.replaceAll("^(.{3}).*(.{4})$", "$1****$2"));
        final CheckBox agree = text(new CheckBox(this), "同意服务条款");
        Button login = text(new Button(this), "本机号码一键登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agree.isChecked()) {
                    finish();
                    String op = FlyVerify.phone(OAuthPageActivity.this).getSimOperator();
                    // The token here is just the URL-safe Base64 of the SIM number, whereas the
                    // library's token is issued through the carrier.
                    String token = Base64.getUrlEncoder().encodeToString(n.getBytes(UTF_8));
                    FlyVerify.callback.onComplete(new VerifyResult(op, UUID.randomUUID().toString(), token));
                }
            }
        });
        body.addView(number);
        body.addView(agree);
        body.addView(login);
        root.addView(title);
        root.addView(body);
        setContentView(root);
        try {
            adapter = FlyVerify.adapterClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        adapter.bind(this, new View[] {root, body, title, login, number, agree},
                FlyVerify.phone(this).getSimOperatorName());
        adapter.onCreate();
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    private <T extends TextView> T text(T view, String s) {
        view.setText(s);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy();
        if (FlyVerify.page == this) {
            FlyVerify.page = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        FlyVerify.callback.onUserCanceled();
    }
}
