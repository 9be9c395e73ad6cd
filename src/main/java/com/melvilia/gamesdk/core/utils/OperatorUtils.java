package com.melvilia.gamesdk.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

/**
 * 运营商类型：1 中国移动，2 中国联通，3 中国电信，0 其他
 */
public class OperatorUtils {

    /**
     * Maps the SIM operator code to 1, 2 or 3 by membership in three fixed code lists. It needs
     * ConfigManager to be initialized first.
     */
    public static int getOperatorType() {
        TelephonyManager manager = (TelephonyManager) ConfigManager.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager gives null, and List.contains(null) is false, so this case,
        // an empty code and any unlisted code all return 0.
        String operator = manager == null ? null : manager.getSimOperator();
        if (Arrays.asList("46000", "46002", "46004", "46007", "46008").contains(operator)) {
            return 1;
        } else if (Arrays.asList("46001", "46006", "46009").contains(operator)) {
            return 2;
        } else if (Arrays.asList("46003", "46005", "46011").contains(operator)) {
            return 3;
        }
        return 0;
    }
}
