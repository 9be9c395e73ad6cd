/** Stand-in for the one-click sign-in library: page event callback. */
package cn.fly.verify;

public abstract class OAuthPageEventCallback {
    public abstract void initCallback(OAuthPageEventResultCallback cb);

    public interface OAuthPageEventResultCallback {
    }
}
