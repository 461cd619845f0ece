/*
 * Adapts SubscriptionManager's active subscription list to a Kotlin Function1, so that
 * SystemServiceHelper.getSystemService can run it on the service that it looks up.
 */
package com.yandex.metrica.impl.subscription;

import android.annotation.TargetApi;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Reads the active subscription info list from a SubscriptionManager.
 */
@TargetApi(22)
public final class ServiceFetcher implements Function1<SubscriptionManager, List<SubscriptionInfo>> {

    /**
     * Has no state, so one shared instance serves every caller, and the private constructor keeps
     * it the only one.
     */
    public static final ServiceFetcher INSTANCE = new ServiceFetcher();

    private ServiceFetcher() {
    }

    @Override
    public List<SubscriptionInfo> invoke(SubscriptionManager subscriptionManager) {
        // Any exception thrown here goes up to the caller, and SystemServiceHelper catches it and
        // returns null instead.
        return subscriptionManager.getActiveSubscriptionInfoList();
    }
}
