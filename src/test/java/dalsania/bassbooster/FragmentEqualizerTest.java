/*
 * Drives the equalizer screen of MainActivity under Robolectric with the ads and billing classes
 * in play. The five band bars and the loudness slider are reached through equalizer_container and
 * touched with synthetic events. The tests check the gate in front of them: a promo dialog that
 * offers a rewarded ad, a paywall alert when billing requires a purchase, and free movement once a
 * purchase is made. They also check what ends up in BoosterSettings.
 */
package dalsania.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ads.AdManager;
import com.sdk.billinglibrary.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class FragmentEqualizerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // These are saved before the activity exists, so the screen has to build itself from the
        // preferences.
        BoosterSettings.setEqBandLevel(app, 2, -20);
        BoosterSettings.setLoudness(app, 25);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private View section(int band) {
        // Child i of the container is band i's section, in the order of the frequencies checked
        // below.
        return ((ViewGroup) activity.findViewById(R.id.equalizer_container)).getChildAt(band);
    }

    private SeekBar band(int band) {
        return section(band).findViewById(R.id.band);
    }

    private SeekBar loudness() {
        return activity.findViewById(R.id.loudness_seekbar);
    }

    // A touch at the given share of the bar's length, from the top of a band or the left of the loudness slider
    private static void touch(SeekBar bar, int action, float at) {
        boolean upright = bar instanceof VerticalSeekBar;
        // A VerticalSeekBar reads only y, so x is fixed at 10; for the horizontal loudness slider
        // it is the other way round.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, upright ? 10 : bar.getWidth() * at, upright ? bar.getHeight() * at : 10, 0));
    }

    private static void drag(SeekBar bar, float to) {
        touch(bar, MotionEvent.ACTION_DOWN, to);
        // The tests use the down to open the promo, and the move is what sets the progress.
        touch(bar, MotionEvent.ACTION_MOVE, to);
    }

    @Test
    public void bandsShowTheirFrequenciesAtTheSavedLevels() {
        String[] frequencies = {"60HZ", "230HZ", "910HZ", "3600HZ", "14000HZ"};

        for (int i = 0; i < 5; i++) {
            assertEquals(frequencies[i], ((TextView) section(i).findViewById(R.id.band_frequency)).getText().toString());
            // Progress is level + 50: the default of 0 shows 50, and band 2's -20 shows 30.
            assertEquals(i == 2 ? 30 : 50, band(i).getProgress());
        }
    }

    @Test
    public void acceptedRewardUnlocksTheBands() {
        // A plain down on a locked band opens the promo dialog instead of moving the bar.
        touch(band(0), MotionEvent.ACTION_DOWN, 0.5f);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof PromoDialog && promo.isShowing());

        // Accepting shows the rewarded ad; AdManager grants the reward for a loaded ad as it is
        // shown, which unlocks the bands.
        promo.findViewById(R.id.first_accept_reward).performClick();

        assertFalse(promo.isShowing());
        drag(band(0), 0.2f);
        // A drag to 20% from the top gives progress 100 - 20 = 80, saved as level 80 - 50 = 30.
        assertEquals(80, band(0).getProgress());
        assertEquals(30, BoosterSettings.getEqBandLevel(app, 0));
    }

    @Test
    public void declinedPromoLeavesTheBand() {
        touch(band(0), MotionEvent.ACTION_DOWN, 0.5f);
        Dialog promo = ShadowDialog.getLatestDialog();

        // Declining closes the promo without any reward, so the next drag is still blocked.
        promo.findViewById(R.id.first_decline_exit).performClick();

        assertFalse(promo.isShowing());
        drag(band(0), 0.2f);
        assertEquals(50, band(0).getProgress());
        // Nothing is saved, so band 0 keeps the default level of 0.
        assertEquals(0, BoosterSettings.getEqBandLevel(app, 0));
    }

    @Test
    public void withNoRewardedAdReadyMovesAreSwallowed() {
        // The network is initialized anew and has loaded no ad yet
        AdManager.initialize(app, "YANDEX", () -> {
        });

        // AdManager.initialize has just left no ad loaded, so isRewardedReady is false when this
        // drag comes.
        drag(band(1), 0.2f);

        // No dialog opens at all, not even the promo.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(50, band(1).getProgress());
    }

    @Test
    public void purchaseRequiredOpensThePaywallAndNothingMoves() {
        BillingManager.init(app, R.style.AppTheme, true, () -> {
        });

        // With billing set up this way, touching a band opens the paywall alert and moves nothing.
        drag(band(1), 0.2f);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(50, band(1).getProgress());

        // reset clears the recorded alert, so the next check sees only the one the slider opens.
        ShadowAlertDialog.reset();
        drag(loudness(), 0.9f);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Loudness keeps the 250 from setUp.
        assertEquals(250, loudness().getProgress());
    }

    @Test
    public void withAPurchaseBandsMoveFreely() {
        // A purchase lifts the gate without any promo or ad.
        BillingManager.setPurchased(true);

        drag(band(3), 0.9f);

        assertNull(ShadowDialog.getLatestDialog());
        // 90% from the top gives 100 - 90 = 10, saved as level 10 - 50 = -40.
        assertEquals(10, band(3).getProgress());
        assertEquals(-40, BoosterSettings.getEqBandLevel(app, 3));
    }

    @Test
    public void recreatedBandsSaveTheirOwnLevels() {
        BillingManager.setPurchased(true);
        Fragment equalizer = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_equalizer);
        activity.getSupportFragmentManager().beginTransaction().detach(equalizer).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(equalizer).commitNow();
        // Detach and attach rebuild the fragment's views, and idling lets any posted work finish
        // before the drag.
        shadowOf(Looper.getMainLooper()).idle();

        drag(band(3), 0.9f);

        // The drag on the rebuilt band 3 must still save under band 3.
        assertEquals(-40, BoosterSettings.getEqBandLevel(app, 3));
    }

    @Test
    public void loudnessSliderSavesProgressByTen() {
        // The saved loudness of 25 shows as 250, because progress is ten times the saved value.
        assertEquals(250, loudness().getProgress());

        drag(loudness(), 0.8f);

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only a lower bound is checked, because the horizontal SeekBar maps x to progress through
        // its own padding, so the 0.8 share does not fix an exact value.
        assertTrue(loudness().getProgress() > 300);
        // The value is saved with integer division; a progress of 327, for example, would save 32.
        assertEquals(loudness().getProgress() / 10, BoosterSettings.getLoudness(app));
    }
}
