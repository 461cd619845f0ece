/*
 * Initializes billing when the process starts, then ads through a chain of callbacks: billing init
 * runs first, its callback registers four Yandex ad unit IDs only when ads should be shown, and ad
 * init's callback preloads an interstitial and a rewarded ad.
 */
package dalsania.bassbooster;

import android.app.Application;

import ads.AdManager;
import com.sdk.billinglibrary.BillingManager;

public class App extends Application {

    private void initAdModules() {
        AdManager.loadInterstitialAd(this);
        AdManager.loadRewardedAd(this);
    }

    private void initYandexAds() {
        if (BillingManager.shouldShowAds()) {
            AdManager.setInterstitialId("YANDEX", "R-M-XXXXXXX-3");

            AdManager.setBannerId("YANDEX", "R-M-XXXXXXX-1");

            AdManager.setNativeId("YANDEX", "R-M-XXXXXXX-2");

            AdManager.setRewardedId("YANDEX", "R-M-XXXXXXX-4");

            AdManager.initialize(this, "YANDEX", () -> initAdModules());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Returning here also skips billing setup.
        if (!AdManager.shouldInitialize(this)) {
            return;
        }

        BillingManager.init(this, R.style.AppTheme, false, () -> initYandexAds());
    }
}
