/*
 * Turns the MCC and MNC strings of a SubscriptionInfo into Integers; the string getters need API
 * 29, which is why the class is marked for that level.
 */
package com.yandex.metrica.impl.subscription;

import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;

@TargetApi(29)
public final class SubscriptionInfoCompat {

    private SubscriptionInfoCompat() {
    }

    public static Integer getMcc(SubscriptionInfo info) {
        return toInteger(info.getMccString());
    }

    public static Integer getMnc(SubscriptionInfo info) {
        return toInteger(info.getMncString());
    }

    // Null where the code is absent or not a number
    private static Integer toInteger(String code) {
        try {
            // Integer.valueOf throws NumberFormatException for a null string as well as for
            // non-digits, so one catch covers both; leading zeros are dropped, so "01" gives 1.
            return Integer.valueOf(code);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
