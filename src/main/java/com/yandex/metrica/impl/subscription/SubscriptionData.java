/*
 * Holds the values of one subscription, fixed once in the constructor; the boxed Integer fields
 * let an unknown code stay null rather than read as 0.
 */
package com.yandex.metrica.impl.subscription;

/**
 * One active SIM subscription. MCC and MNC are null where unknown, and so is the carrier name.
 */
public final class SubscriptionData {

    public final Integer mcc;
    public final Integer mnc;
    public final boolean dataRoaming;
    public final String carrierName;

    public SubscriptionData(Integer mcc, Integer mnc, boolean dataRoaming, String carrierName) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.dataRoaming = dataRoaming;
        this.carrierName = carrierName;
    }
}
