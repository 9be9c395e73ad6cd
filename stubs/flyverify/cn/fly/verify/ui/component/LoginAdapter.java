/** Stand-in for the one-click sign-in library: base of a custom authorization page. */
package cn.fly.verify.ui.component;

import android.app.Activity;
import android.view.*;
import android.widget.*;

public class LoginAdapter {
    private Activity activity;
    private View[] views;
    private String operatorName;

    /** Called by the stand-in's authorization page: container, body, title, login button, number, agreement box. */
    public void bind(Activity activity, View[] views, String operatorName) {
        this.activity = activity;
        this.views = views;
        this.operatorName = operatorName;
    }

    public void onCreate() {}
    public void onResume() {}
    public void onDestroy() {}
    protected Activity getActivity() { return activity; }
    protected ViewGroup getContainerView() { return (ViewGroup) views[0]; }
    protected ViewGroup getBodyView() { return (ViewGroup) views[1]; }
    protected RelativeLayout getTitlelayout() { return (RelativeLayout) views[2]; }
    protected Button getLoginBtn() { return (Button) views[3]; }
    protected TextView getSecurityPhoneText() { return (TextView) views[4]; }
    protected CheckBox getAgreementCheckbox() { return (CheckBox) views[5]; }
    protected String getOperatorName() { return operatorName; }
}
