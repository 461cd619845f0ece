/*
 * Stand-in for the billing library, which is not to be had here. It answers unpaid: no purchase
 * is ever made through it, and only a test's own call to setPurchased marks one.
 */
package com.sdk.billinglibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

public class BillingManager {

    private static int sTheme;
    private static boolean sPurchaseRequired;
    private static boolean sPurchased;

    /**
     * Starts a billing session with no purchase made, keeps the paywall's theme and runs onReady.
     */
    public static void init(Context context, int theme, boolean purchaseRequired, Runnable onReady) {
        sTheme = theme;
        sPurchaseRequired = purchaseRequired;
        sPurchased = false;
        onReady.run();
    }

    public static boolean requiresPurchase() {
        return sPurchaseRequired && !sPurchased;
    }

    public static boolean shouldShowAds() {
        return !sPurchased;
    }

    public static void openPaywall(Activity activity) {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, sTheme)).setMessage("A purchase is needed").show();
    }

    // For tests only
    public static void setPurchased(boolean purchased) {
        sPurchased = purchased;
    }
}
