/*
 * Reads the device's active SIM subscriptions from the telephony subscription system service and
 * turns each into a SubscriptionData with country code, network code, data-roaming flag and
 * carrier name. The public static method fetches the list through SystemServiceHelper and
 * ServiceFetcher, and the private helper maps it element by element; a null list becomes an empty
 * list.
 */
package com.yandex.metrica.impl.subscription;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Subscription info reader
 */

@TargetApi(23)
@DoNotInline
public final class SubscriptionReader {

    public final static SubscriptionReader INSTANCE = new SubscriptionReader();

    private SubscriptionReader() {
    }

    public static final List<SubscriptionData> getActiveSubscriptions(final Context context) {
        List<SubscriptionInfo> subscriptionInfoList =
                SystemServiceHelper.getSystemService(
                        ServiceFetcher.INSTANCE, context, Context.TELEPHONY_SUBSCRIPTION_SERVICE,
                        "getting active subcription info list", "SubscriptionManager"
                );
        return subscriptionInfoList != null
                ? transformedToSubscriptionDataList(subscriptionInfoList)
                : CollectionsKt.<SubscriptionData>emptyList();
    }

    private static List<SubscriptionData> transformedToSubscriptionDataList(List<SubscriptionInfo> input) {
        // Presizes to the input list's size; the default of 10 would apply only to an iterable
        // that is not a collection.
        List<SubscriptionData> result = new ArrayList<SubscriptionData>(CollectionsKt.collectionSizeOrDefault(input, 10));
        for (SubscriptionInfo subscriptionInfo : input) {
            CharSequence carrierName = subscriptionInfo.getCarrierName();
            // On API 29 and above the codes come from SubscriptionInfoCompat, below that from
            // boxed int getters; roaming is true only when getDataRoaming returns exactly 1, and a
            // null carrier name stays null.
            result.add(
                    new SubscriptionData(
                            SystemServiceHelper.isApiLevelAtLeast(29)
                                    ? SubscriptionInfoCompat.getMcc(subscriptionInfo)
                                    : Integer.valueOf(subscriptionInfo.getMcc()),
                            SystemServiceHelper.isApiLevelAtLeast(29)
                                    ? SubscriptionInfoCompat.getMnc(subscriptionInfo)
                                    : Integer.valueOf(subscriptionInfo.getMnc()),
                            subscriptionInfo.getDataRoaming() == 1,
                            carrierName != null ? carrierName.toString() : null));
        }
        return result;
    }
}
