/** Stand-in for the one-click sign-in library: privacy-policy grant. */
package cn.fly;

public class FlySDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    /** Read by the stand-in's verify(). */
    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
