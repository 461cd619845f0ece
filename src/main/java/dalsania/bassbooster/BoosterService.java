/*
 * Runs as a foreground service that attaches audio effects to an audio session and applies the
 * stored booster settings to them. On Android P and later a single DynamicsProcessing effect
 * carries the equalizer, the pre-EQ and the limiter; older versions use separate LoudnessEnhancer,
 * Equalizer and BassBoost effects. Each start command posts the notification, builds effects on
 * session 0 and pushes the saved loudness, bass and band levels through the setters. Clients bind
 * through BoosterBinder to call the setters directly, and each setter takes the same API-level
 * branch as createEffects and does nothing when its effect is null.
 */
package dalsania.bassbooster;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class BoosterService extends Service {

    /**
     * Frequencies in Hz of the five bands, used as band cutoffs on Android P and later; the array
     * length also sets how many saved band levels applySavedSettings reads (indices 0 to 4).
     */
    public static final int[] BAND_FREQUENCIES =
            {60, 230, 910, 3600, 14000};
    private final IBinder binder =
            new BoosterBinder();
    private BassBoost bassBoost;
    private Equalizer equalizer;
    private LoudnessEnhancer loudnessEnhancer;
    // Used instead of the other effects on Android P and later
    private DynamicsProcessing dynamicsProcessing;

    /**
     * Each effect that exists is disabled, released and nulled, so a second call, or a call before
     * createEffects, does nothing, and later setter calls skip the released effects.
     */
    public void releaseEffects() {
        if (bassBoost != null) {
            bassBoost.setEnabled(false);
            bassBoost.release();

            bassBoost = null;
        }

        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();

            equalizer = null;
        }

        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();

            loudnessEnhancer = null;
        }

        if (dynamicsProcessing != null) {
            dynamicsProcessing.setEnabled(false);
            // Frees the native resources of the effect
            dynamicsProcessing.release();
            dynamicsProcessing = null;
        }
    }

    /**
     * A notification channel is required on Android O and later, so it is created when absent and
     * reused on later starts; the service is then promoted to the foreground under a fixed
     * notification ID.
     */
    public void showForegroundNotification() {
        // The channel ID (should be unique)
        String NOTIFICATION_CHANNEL_ID = "BOOSTER_SERVICE";

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (channel == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Record", NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // Opens the main screen when the notification is tapped
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // FOREGROUND_SERVICE_IMMEDIATE asks the system to show the notification at once instead of
        // deferring it.
        final Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContentTitle("Booster Service").setContentText("Loudness booster is enabled").setSmallIcon(R.drawable.ic_logo_notification).setStyle(new NotificationCompat.DecoratedCustomViewStyle()).setContentIntent(contentIntent).setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();

        // Start as foreground service
        startForeground(226, notification);
    }

    /**
     * Works only on effects that already exist, since every setter skips null effects; it runs at
     * the end of createEffects.
     */
    public void applySavedSettings() {
        setLoudnessGain(BoosterSettings.getLoudness(this));
        setBassStrength(BoosterSettings.getBassStrength(this));

        for (int i = 0; i < BAND_FREQUENCIES.length; i++) {
            setBandLevel(i, BoosterSettings.getEqBandLevel(this, i));
        }
    }

    /**
     * Old effects are released first so the fields never hold effects from an earlier call. Any
     * exception while building is caught, leaving whatever fields were set before it;
     * applySavedSettings still runs and its setters skip the null ones.
     */
    public void createEffects(int audioId) {
        releaseEffects();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dynamicsProcessing = new DynamicsProcessing(audioId);
                // The effect stays disabled while its post-EQ is configured and is enabled only
                // after all bands are set.
                dynamicsProcessing.setEnabled(false);

                // Post-EQ in use and enabled, with one band per frequency, each starting at 0 dB
                // gain.
                DynamicsProcessing.Eq postEq = new DynamicsProcessing.Eq(true, true, BAND_FREQUENCIES.length);

                for (int i = 0; i < BAND_FREQUENCIES.length; ++i) {
                    postEq.setBand(i, new DynamicsProcessing.EqBand(true, BAND_FREQUENCIES[i], 0.0f));
                }

                dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                dynamicsProcessing.setEnabled(true);
            } else {
                loudnessEnhancer = new LoudnessEnhancer(audioId);
                // Priority 1 for each effect; this Equalizer keeps the device's own band layout,
                // so the band index in setBandLevel refers to those bands, not to
                // BAND_FREQUENCIES.
                equalizer = new Equalizer(1, audioId);
                bassBoost = new BassBoost(1, audioId);

                loudnessEnhancer.setEnabled(true);
                equalizer.setEnabled(true);
                bassBoost.setEnabled(true);
            }
        } catch (Exception e) {
        }

        applySavedSettings();
    }

    /**
     * On P and later the value becomes the dB gain of pre-EQ band 0: channel 0's EQ is read,
     * changed and written to all channels. Before P it is cast to short and used as the BassBoost
     * strength. Any exception is caught and ignored.
     */
    public void setBassStrength(int strength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dynamicsProcessing != null) {
                try {
                    DynamicsProcessing.Eq preEq = dynamicsProcessing.getPreEqByChannelIndex(0);
                    DynamicsProcessing.EqBand equalizerBand = preEq.getBand(0);

                    equalizerBand.setGain(strength);
                    preEq.setBand(0, equalizerBand);

                    dynamicsProcessing.setPreEqAllChannelsTo(preEq);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                if (bassBoost != null) {
                    bassBoost.setStrength((short) strength);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same read-modify-write as setBassStrength, but on post-EQ band number band, with
     * gain in dB. Before P, the level goes to the Equalizer in millibels after a short cast.
     */
    public void setBandLevel(int band, int level) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dynamicsProcessing != null) {
                try {
                    DynamicsProcessing.Eq postEq = dynamicsProcessing.getPostEqByChannelIndex(0);
                    DynamicsProcessing.EqBand equalizerBand = postEq.getBand(band);

                    equalizerBand.setGain(level);
                    postEq.setBand(band, equalizerBand);

                    dynamicsProcessing.setPostEqAllChannelsTo(postEq);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                if (equalizer != null) {
                    equalizer.setBandLevel((short) band, (short) level);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The gain becomes the limiter's post-gain in dB on P and later, or the LoudnessEnhancer
     * target gain in millibels before P.
     */
    public void setLoudnessGain(int gain) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dynamicsProcessing != null) {
                try {
                    DynamicsProcessing.Limiter limiter = dynamicsProcessing.getLimiterByChannelIndex(0);
                    if (limiter != null) {
                        limiter.setPostGain(gain);
                    }

                    dynamicsProcessing.setLimiterAllChannelsTo(limiter);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setTargetGain(gain);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Frees the native effect resources when the service is destroyed.
        releaseEffects();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Every start command goes to the foreground and rebuilds the effects on session 0, the
        // global output mix; createEffects releases the previous set, so repeated starts do not
        // stack effects.
        showForegroundNotification();
        createEffects(0);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Lets a bound client in the same process get the service instance and call its setters.
     */
    public class BoosterBinder extends Binder {
        BoosterService getService() {
            return BoosterService.this;
        }
    }
}
