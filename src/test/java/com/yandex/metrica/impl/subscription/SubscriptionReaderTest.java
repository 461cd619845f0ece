/*
 * Runs SubscriptionReader.getActiveSubscriptions against Robolectric's shadow SubscriptionManager.
 * The shadow is fed SubscriptionInfo objects built with string MCC and MNC codes, and the tests
 * check how each becomes a SubscriptionData, and that a service refusing access gives an empty
 * list rather than null or an exception.
 */
package com.yandex.metrica.impl.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the shadow of the app's own SubscriptionManager, so whatever is set on it is what the
     * code under test reads through getSystemService.
     */
    private final ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));

    @Test
    public void readsEachActiveSubscription() {
        // The first entry roams and has a carrier name; the second does neither, so both values of
        // each field are covered.
        subscriptions.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01").setDataRoaming(1).setCarrierName("Alpha").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260").setDataRoaming(0).buildSubscriptionInfo());

        List<SubscriptionData> list = SubscriptionReader.getActiveSubscriptions(app);

        assertEquals(2, list.size());
        assertEquals(250, (int) list.get(0).mcc);
        // The string "01" comes back as the number 1, without its leading zero.
        assertEquals(1, (int) list.get(0).mnc);
        assertTrue(list.get(0).dataRoaming);
        assertEquals("Alpha", list.get(0).carrierName);
        assertEquals(310, (int) list.get(1).mcc);
        assertEquals(260, (int) list.get(1).mnc);
        assertFalse(list.get(1).dataRoaming);
        // A carrier name that was never set reads back as null, not as an empty string.
        assertNull(list.get(1).carrierName);
    }

    @Test
    public void failingServiceGivesAnEmptyList() {
        // With the permission denied, the shadow's getter throws a SecurityException, and the test
        // requires that failure to come back as an empty list.
        subscriptions.setReadPhoneStatePermission(false);

        assertTrue(SubscriptionReader.getActiveSubscriptions(app).isEmpty());
    }
}
