/*
 * Shows a power switch and two rotary dials. The switch starts or stops the booster service
 * through BoosterSettings, and on each resume it is set again from whether the service is running.
 * Turning either dial vibrates, shows its percentage and, while the switch is on, sets each stream
 * whose toggle is checked to that share of the stream's maximum volume; the bass dial also saves
 * half its percentage as the bass strength. Checking a stream toggle raises that stream to full
 * volume at once. onViewCreated must fill every field before setupButtons runs.
 */
package dalsania.bassbooster;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

public class FragmentBooster extends Fragment {

    private AudioManager mAudioManager;
    private TextView mBassPercents;
    /**
     * Created in code rather than inflated, and added to mScrollerBassContainer in setupButtons.
     */
    private RotorView mScrollerBass;
    private RelativeLayout mScrollerBassContainer;
    private RotorView mScrollerVirt;
    private RelativeLayout mScrollerVirtContainer;
    private ToggleButton mToggleAlarm;
    private ToggleButton mToggleCall;
    private ToggleButton mToggleMusic;
    private SwitchCompat mSwitchBoost;
    private TextView mTvAlarm;
    private TextView mTvCall;
    private TextView mTvMusic;
    private Vibrator mVibrationMgr;
    private TextView mVirtPercents;

    /**
     * Uses every view and service field, so it must run after they are assigned in onViewCreated.
     * Its switch listener also fires when onResume's setChecked changes the state, which then
     * starts or stops the service and shows a toast.
     */
    private void setupButtons() {
        // POWER BUTTON
        mSwitchBoost.setOnCheckedChangeListener((view, isChecked) -> {
            Toast.makeText(getContext(), isChecked ? "Boost is ON!" : "Boost is OFF!", Toast.LENGTH_LONG).show();

            if (isChecked) {
                BoosterSettings.startBoosterService(getActivity());
            } else {
                BoosterSettings.stopBoosterService(getContext());
            }
        });

        // Set the layout params to center in container
        final RelativeLayout.LayoutParams rotorViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // One params object serves both dials, since each only needs centering in its own
        // container.
        rotorViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Add all scrolling dials to their respective containers
        mScrollerBassContainer.addView(mScrollerBass, rotorViewLayoutParams);
        mScrollerVirtContainer.addView(mScrollerVirt, rotorViewLayoutParams);

        // The saved bass strength is half the dial percentage, so it is doubled back here: a saved
        // 40 shows as 80%.
        mScrollerBass.setRotorPercentage(BoosterSettings.getBassStrength(getActivity()) * 2);

        mScrollerBass.setRotorListener(new RotorView.RotorListener() {
            @Override
            public void onDirectionChanged(boolean isRtL) {
            }

            @Override
            public void onPercentageChanged(int percentage) {
                // Vibration, label and volume changes are posted to the UI thread before any view
                // is touched.
                getActivity().runOnUiThread(() -> {
                    // SCROLLER BAS VIBRATION
                    mVibrationMgr.vibrate(50);

                    mBassPercents.setText(percentage + "%");

                    if (mSwitchBoost.isChecked()) {
                        // The 0 to 100 dial saves 0 to 50; for example, 75% saves 37 after integer
                        // division.
                        BoosterSettings.setBassStrength(getActivity(), percentage / 2);

                        if (mToggleAlarm.isChecked()) {
                            // The volume index is the percentage of the stream's maximum, so
                            // 100% gives the maximum; e.g. 75% of a maximum of 7 sets index 5.
                            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 100, 0);
                        }

                        if (mToggleMusic.isChecked()) {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                        }

                        if (mToggleCall.isChecked()) {
                            // This is the ring stream, whereas the call toggle below raises the
                            // voice-call stream.
                            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 100, 0);
                        }
                    }
                });
            }
        });

        // SCROLLER VIRT TWEAK
        mScrollerVirt.setRotorPercentage(50);
        // The virt dial starts at 50% each time the view is created, is never saved and only
        // drives stream volumes.
        mScrollerVirt.setRotorListener(new RotorView.RotorListener() {
            @Override
            public void onDirectionChanged(boolean isRtL) {
            }

            @Override
            public void onPercentageChanged(int percentage) {
                getActivity().runOnUiThread(() -> {
                    mVibrationMgr.vibrate(50);
                    mVirtPercents.setText(percentage + "%");

                    if (mSwitchBoost.isChecked()) {
                        if (mToggleAlarm.isChecked()) {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 100, 0);
                        }

                        if (mToggleMusic.isChecked()) {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                        }

                        if (mToggleCall.isChecked()) {
                            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, percentage * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 100, 0);
                        }
                    }
                });
            }
        });

        // The labels are filled here from the dials' starting values; after this only the
        // listeners update them.
        mBassPercents.setText(mScrollerBass.getRotorPercentage() + "%");
        mVirtPercents.setText(mScrollerVirt.getRotorPercentage() + "%");

        // TOGGLE BUTTONS
        mToggleMusic.setOnCheckedChangeListener((CompoundButton view, boolean isChecked) -> {
            // Checking a toggle sets full volume at once; unchecking leaves the volume unchanged.
            if (isChecked) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        });

        mToggleAlarm.setOnCheckedChangeListener((CompoundButton view, boolean isChecked) -> {
            if (isChecked) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
            }
        });

        mToggleCall.setOnCheckedChangeListener((CompoundButton view, boolean isChecked) -> {
            if (isChecked) {
                // The call toggle raises STREAM_VOICE_CALL, while the dials set STREAM_RING for
                // that same toggle.
                mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booster, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch mirrors whether the service really runs, such as after it was stopped
        // elsewhere; a state change here fires the switch listener.
        mSwitchBoost.setChecked(BoosterSettings.isServiceRunning(getContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        mToggleMusic = view.findViewById(R.id.toggle_music);
        mToggleCall = view.findViewById(R.id.toggle_call);
        mToggleAlarm = view.findViewById(R.id.toggle_alarm);

        mTvMusic = view.findViewById(R.id.tv_music);
        mTvCall = view.findViewById(R.id.tv_call);
        mTvAlarm = view.findViewById(R.id.tv_alarm);

        mBassPercents = view.findViewById(R.id.percents_bass);
        mVirtPercents = view.findViewById(R.id.percents_virt);

        mSwitchBoost = view.findViewById(R.id.switch_boost);

        // Each dial gets the same drawable for both image arguments and a size of 330 by 330.
        mScrollerBass = new RotorView(getContext(), R.drawable.ic_scroll_background, R.drawable.ic_scroll_background, 330, 330);
        mScrollerVirt = new RotorView(getContext(), R.drawable.ic_scroll_background, R.drawable.ic_scroll_background, 330, 330);
        mScrollerBassContainer = view.findViewById(R.id.scroll_bass_container);
        mScrollerVirtContainer = view.findViewById(R.id.scroll_virt_container);

        // The system services are fetched before setupButtons, whose listeners use them.
        mVibrationMgr = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        setupButtons();
    }
}
