/** Stand-in for the one-click sign-in library: result callback. */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public abstract class VerifyCallback {
    public abstract void onComplete(VerifyResult result);

    public abstract void onFailure(VerifyException e);

    public abstract void onOtherLogin();

    public abstract void onUserCanceled();
}
