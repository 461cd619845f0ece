/*
 * Stand-in for the ad network, which is not to be had here: no ad is fetched. It keeps the ids,
 * marks an ad loaded once its network is initialized and its id is set, and grants the reward of
 * a loaded rewarded ad when it is shown.
 */
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdManager {

    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED = "rewarded";
    // Ad kind to network and id
    private static final Map<String, String> sNetworks = new HashMap<>();
    private static final Map<String, String> sIds = new HashMap<>();
    private static final Set<String> sReadyNetworks = new HashSet<>();
    private static final Set<String> sLoaded = new HashSet<>();
    private static boolean sRewardGranted;

    // Only the app's main process sets up ads and billing
    public static boolean shouldInitialize(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }

    private static void setId(String kind, String network, String id) {
        sNetworks.put(kind, network);
        sIds.put(kind, id);
    }

    public static void setInterstitialId(String network, String id) {
        setId(INTERSTITIAL, network, id);
    }

    public static void setBannerId(String network, String id) {
        setId("banner", network, id);
    }

    public static void setNativeId(String network, String id) {
        setId("native", network, id);
    }

    public static void setRewardedId(String network, String id) {
        setId(REWARDED, network, id);
    }

    /**
     * A newly initialized network has no ad loaded and no reward granted.
     */
    public static void initialize(Context context, String network, Runnable onDone) {
        sLoaded.clear();
        sRewardGranted = false;
        sReadyNetworks.add(network);
        onDone.run();
    }

    private static void load(String kind) {
        if (sIds.get(kind) != null && sReadyNetworks.contains(sNetworks.get(kind))) {
            sLoaded.add(kind);
        }
    }

    public static void loadInterstitialAd(Context context) {
        load(INTERSTITIAL);
    }

    public static void loadRewardedAd(Context context) {
        load(REWARDED);
    }

    public static boolean isRewardedReady() {
        return sLoaded.contains(REWARDED);
    }

    /**
     * Uses the loaded rewarded ad up and grants its reward, then runs onClosed. The flag is not
     * used here.
     */
    public static void showRewarded(Activity activity, boolean flag, Runnable onClosed) {
        if (sLoaded.remove(REWARDED)) {
            sRewardGranted = true;
        }

        onClosed.run();
    }

    public static boolean isRewardGranted() {
        return sRewardGranted;
    }
}
