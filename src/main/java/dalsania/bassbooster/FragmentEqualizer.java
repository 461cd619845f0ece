/*
 * Shows five vertical equalizer sliders and a loudness slider, whose positions are read from and
 * written to BoosterSettings. Touches on the sliders pass billing and ad checks first. When a
 * purchase is required, the paywall opens and the slider is blocked. When ads are shown, dragging
 * a band stays blocked until a rewarded ad has granted its reward, and a dialog offers that ad
 * when one is ready. The sliders are built in onViewCreated and set again from saved values in
 * each onResume.
 */
package dalsania.bassbooster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ads.AdManager;
import com.sdk.billinglibrary.BillingManager;

public class FragmentEqualizer extends Fragment {

    /**
     * The same five frequencies as BoosterService; only the labels and the band count come from
     * here.
     */
    public static final int[] BAND_FREQUENCIES =
            {60, 230, 910, 3600, 14000};
    /**
     * Sliders in band order; a slider's position in this list is the band index it writes to
     * settings.
     */
    private final List<VerticalSeekBar> mBands = new ArrayList<>();
    private SeekBar mEnhancer;

    @SuppressLint("ClickableViewAccessibility")
    private void setupEqualizer() {
        // getView is non-null here because this runs from onViewCreated.
        ViewGroup eqContainer = getView().findViewById(R.id.equalizer_container);
        // A recreated view brings new bands, so the old ones are dropped.
        mBands.clear();

        // Bands are appended in frequency order, so entry i in mBands matches BAND_FREQUENCIES[i]
        // and saved band i.
        for (int frequency : BAND_FREQUENCIES) {
            // INFLATE THE BAND SECTION & SET FREQ TEXT
            View eqSection = getLayoutInflater().inflate(R.layout.frequency_band, eqContainer, false);
            TextView frequencyText = eqSection.findViewById(R.id.band_frequency);

            frequencyText.setText(frequency + "HZ");

            // FIND THE BAND SEEK AND SET VIEW EVENTS
            VerticalSeekBar band = eqSection.findViewById(R.id.band);

            // Max 100 with an offset of 50 maps saved levels of -50 to 50 onto progress 0 to 100;
            // for example, a saved -20 shows as 30.
            band.setMax(100);
            band.setProgress(BoosterSettings.getEqBandLevel(getActivity(), mBands.indexOf(band)) + 50);
            // Returning true consumes the event so the slider does not react; returning false lets
            // the seek bar handle it.
            band.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Activity activity = getActivity();

                    // A detached fragment has no activity to show a paywall or dialog on, so the
                    // touch is swallowed.
                    if (activity == null) {
                        return true;
                    }

                    if (BillingManager.requiresPurchase()) {
                        BillingManager.openPaywall(activity);
                        return true;
                    }

                    if (BillingManager.shouldShowAds()) {
                        if (AdManager.isRewardGranted()) {
                            return false;
                        }

                        // With a rewarded ad loaded, the press is consumed and a dialog offers the
                        // ad. With none ready, the press falls through to the slider, but moves
                        // are still blocked below.
                        if (AdManager.isRewardedReady()) {
                            PromoDialog promoDialog = new PromoDialog(activity, R.layout.dialog_promo_award, true);
                            promoDialog.findViewById(R.id.first_decline_exit).setOnClickListener(view1 -> {
                                promoDialog.dismiss();
                            });

                            promoDialog.findViewById(R.id.first_accept_reward).setOnClickListener(view1 -> {
                                // The completion callback is empty; the touch checks read
                                // AdManager.isRewardGranted again on the next press.
                                AdManager.showRewarded(activity, true, () -> {
                                });

                                promoDialog.dismiss();
                            });

                            promoDialog.show();
                            return true;
                        }

                        return false;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Moves repeat the purchase and reward gates without opening any dialog, so
                    // each ACTION_MOVE of a drag is consumed while either gate applies.
                    if (BillingManager.requiresPurchase()) {
                        return true;
                    }

                    if (BillingManager.shouldShowAds()) {
                        return !AdManager.isRewardGranted();
                    }
                }

                // Other actions, such as ACTION_UP, and the cases the gates allow reach the seek
                // bar.
                return false;
            });
            band.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Also fires for setProgress calls from code, since fromUser is ignored, so setup
                // and onResume write the shown value back to settings.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0..100 maps to a band level of -50..50
                    BoosterSettings.setEqBandLevel(getActivity(), mBands.indexOf(band), progress - 50);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // ADD TO THE ARRAY AND TO VIEW
            mBands.add(band);
            eqContainer.addView(eqSection);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupLoudness() {
        mEnhancer.setEnabled(true);
        // Max 400 with a factor of 10 covers saved loudness values 0 to 40; for example, a saved
        // 25 shows as 250.
        mEnhancer.setMax(400);
        mEnhancer.setProgress(BoosterSettings.getLoudness(getActivity()) * 10);

        mEnhancer.setOnTouchListener((view, motionEvent) -> {
            // Only the purchase requirement is checked; the loudness slider has no ad gate.
            if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) && BillingManager.requiresPurchase()) {
                BillingManager.openPaywall(getActivity());
                return true;
            }

            return false;
        });
        mEnhancer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division drops the last digit, so progress 250 to 259 all save 25.
                BoosterSettings.setLoudness(getActivity(), progress / 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // b counts the bands in list order, the same index each slider writes.
        int b = 0;

        // RE-ADJUST THE STATIC SLIDERS IN THE EQUALIZER
        for (VerticalSeekBar bar : mBands) {
            bar.setProgress(BoosterSettings.getEqBandLevel(getActivity(), b) + 50);
            b++;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // mEnhancer must be found before setupLoudness runs, and setupEqualizer reaches the view
        // through getView.
        mEnhancer = view.findViewById(R.id.loudness_seekbar);
        setupEqualizer();
        setupLoudness();
    }
}
