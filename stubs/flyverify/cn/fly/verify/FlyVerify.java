/** Stand-in for the one-click sign-in library: entry point. */
package cn.fly.verify;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import cn.fly.FlySDK;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.ui.component.LoginAdapter;

public class FlyVerify {
    static Context context;
    static Class<? extends LoginAdapter> adapterClass = LoginAdapter.class;
    static VerifyCallback callback;
    static OAuthPageActivity page;
    static boolean initialised, autoFinish, noOrientation, debug;
    static OAuthPageEventCallback pageEventCallback;

    public static void init(Context c, String appKey, String appSecret) {
        context = c.getApplicationContext();
        initialised = appKey != null && !appKey.isEmpty();
    }

    /**
     * Apart from the adapter class, these settings are only stored and never read in this stub,
     * unlike the library, which acts on them.
     */
    public static void setAdapterClass(Class<? extends LoginAdapter> c) { adapterClass = c; }
    public static void otherLoginAutoFinishOAuthPage(boolean b) { autoFinish = b; }
    public static void closeOrientationDetector(boolean b) { noOrientation = b; }
    public static void setDebugMode(boolean b) { debug = b; }
    public static void OtherOAuthPageCallBack(OAuthPageEventCallback c) { pageEventCallback = c; }
    /**
     * Gives a fixed string here, where the library reports its own release.
     */
    public static String getVersion() { return "stand-in 1.0"; }
    public static boolean isVerifySupport() { return initialised && !number(context).isEmpty(); }

    public static void verify(VerifyCallback cb) {
        if (!initialised || !FlySDK.isPolicyGranted()) {
            cb.onFailure(new VerifyException(1, "未初始化", "init or policy grant missing"));
        } else if (number(context).isEmpty()) {
            cb.onFailure(new VerifyException(2, "未获取到本机号码", "no SIM number"));
        } else {
            callback = cb;
            context.startActivity(new Intent(context, OAuthPageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void finishOAuthPage() {
        if (page != null) {
            page.finish();
        }
    }

    static TelephonyManager phone(Context c) {
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static String number(Context c) {
        try {
            String n = phone(c).getLine1Number();
            return n == null ? "" : n;
        } catch (SecurityException e) {
            return "";
        }
    }
}
