/*
 * Drives the booster screen of MainActivity under Robolectric with a real BoosterService built by
 * a ServiceController. The service's binder is registered for bindService before the activity
 * starts. power() clicks the switch and idles the main looper, and powerOn() then delivers the
 * start intent that the app asked for, because Robolectric only records service starts. The tests
 * read the service's private DynamicsProcessing by reflection, along with the shadow
 * AudioManager's stream volumes, toasts and the vibrator, to check what the power switch, the two
 * dials and the three stream toggles change.
 */
package dalsania.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.media.AudioManager;
import android.media.audiofx.DynamicsProcessing;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentBoosterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * There is one service per test: create() runs in setUp and onStartCommand runs only in
     * powerOn, so tests that never power on have a service that is created but not started.
     */
    private final ServiceController<BoosterService> service = Robolectric.buildService(BoosterService.class);
    private MainActivity activity;

    @Before
    public void setUp() {
        // The system's part: the running service that BoosterSettings binds to
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BoosterService.class), service.create().get().onBind(null));
        // The binding is registered before the activity exists, so every bind the app makes is
        // answered with this service's binder.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private CompoundButton view(int id) {
        return activity.findViewById(id);
    }

    private void power() {
        view(R.id.switch_boost).performClick();
        // Idling runs work posted to the main thread, such as the bind callback, before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Turns the power on, and the system starts the service that was asked for
    private void powerOn() {
        power();
        // getNextStartedService takes the intent from startForegroundService off the recorded
        // queue, and startCommand runs onStartCommand with it.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 0);
    }

    private DynamicsProcessing effects() throws Exception {
        // Must match BoosterService's private field name; a rename makes this throw
        // NoSuchFieldException.
        Field field = BoosterService.class.getDeclaredField("dynamicsProcessing");
        field.setAccessible(true);
        return (DynamicsProcessing) field.get(service.get());
    }

    // Drags a finger around the dial's centre through the angles, in degrees clockwise from the right
    private void turn(int container, int... angles) {
        // Child 1 of the container is taken to be the dial, so this relies on the container's
        // layout order.
        RotorView dial = (RotorView) ((ViewGroup) activity.findViewById(container)).getChildAt(1);

        for (int i = 0; i < angles.length; i++) {
            double angle = Math.toRadians(angles[i]);
            dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (float) (165 + 100 * Math.cos(angle)), (float) (165 + 100 * Math.sin(angle)), 0));
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void powerSwitchRunsTheServiceWithTheSavedSettings() throws Exception {
        BoosterSettings.setLoudness(app, 25);
        BoosterSettings.setBassStrength(app, 30);
        // These are set before power on, and the asserts below expect them to be applied once the
        // service starts.
        BoosterSettings.setEqBandLevel(app, 4, -20);

        powerOn();

        assertEquals("Boost is ON!", ShadowToast.getTextOfLatestToast());
        assertEquals(226, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Booster Service", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification has to open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        DynamicsProcessing effects = effects();
        assertTrue(effects.getEnabled());
        assertEquals(25, effects.getLimiterByChannelIndex(1).getPostGain(), 0);
        assertEquals(30, effects.getPreEqByChannelIndex(1).getBand(0).getGain(), 0);
        assertEquals(-20, effects.getPostEqByChannelIndex(1).getBand(4).getGain(), 0);
        // Loudness is the limiter's post-gain, bass is the gain of pre-EQ band 0, and each
        // equalizer level is the gain of the post-EQ band with the same number; band 4's cutoff
        // matches the 14000HZ label.
        assertEquals(14000, effects.getPostEqByChannelIndex(1).getBand(4).getCutoffFrequency(), 0);

        // A change saved while the service runs reaches its effects at once
        BoosterSettings.setEqBandLevel(app, 1, 15);
        // This is read on channel 0, while the saved values above were checked on channel 1, so
        // the push has to reach both channels.
        assertEquals(15, effects.getPostEqByChannelIndex(0).getBand(1).getGain(), 0);

        power();

        assertEquals("Boost is OFF!", ShadowToast.getTextOfLatestToast());
        // Powering off has to ask for BoosterService to stop; Robolectric only records that
        // request, so destroy() runs the teardown by hand.
        assertEquals(BoosterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // After destroy, the service must have let go of its DynamicsProcessing.
        assertNull(effects());
    }

    @Test
    public void resumeShowsWhetherTheServiceRuns() {
        // No running service is reported yet, so the switch starts off.
        assertFalse(view(R.id.switch_boost).isChecked());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BoosterService.class);
        // Reports BoosterService as running to the ActivityManager that
        // BoosterSettings.isServiceRunning reads; a new activity is needed for the switch to pick
        // this up.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(view(R.id.switch_boost).isChecked());
    }

    @Test
    public void bassDialSavesStrengthAndSetsCheckedStreamsOnlyWithPowerOn() throws Exception {
        // Alarm is not toggled, so its volume before the drag shows that the dial leaves it alone.
        int alarm = audio.getStreamVolume(AudioManager.STREAM_ALARM);
        powerOn();
        view(R.id.toggle_music).performClick();

        // 80% of the music stream's maximum of 15
        turn(R.id.scroll_bass_container, -90, 0, 90, 180, 198);

        // The drag goes from -90 through 0, 90 and 180 to 198, which is 90 + 90 + 90 + 18 = 288
        // degrees clockwise, or 80%; the strength is saved as half of that, 40, in both the
        // preferences and the pre-EQ gain.
        assertEquals("80%", text(R.id.percents_bass));
        // The dial change also has to vibrate for 50 ms.
        assertEquals(50, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(40, BoosterSettings.getBassStrength(app));
        assertEquals(40, effects().getPreEqByChannelIndex(0).getBand(0).getGain(), 0);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(alarm, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        power();
        // Going from 198 back to 108 is a 90-degree anticlockwise turn: 288 - 90 = 198 degrees,
        // which is 55%.
        turn(R.id.scroll_bass_container, 198, 108);

        assertEquals("55%", text(R.id.percents_bass));
        // With power off the dial still moves and shows its percentage, but neither the saved
        // strength nor the music volume follows it.
        assertEquals(40, BoosterSettings.getBassStrength(app));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void secondDialSetsCheckedStreams() {
        int music = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        powerOn();
        view(R.id.toggle_alarm).performClick();
        view(R.id.toggle_call).performClick();

        // A quarter turn clockwise, which is 25 points on the dial.
        turn(R.id.scroll_virt_container, -90, 0);

        assertEquals("75%", text(R.id.percents_virt));
        // 75% of a maximum of 7
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The call toggle makes the dial set STREAM_RING, while the toggle's own click, as the
        // next test shows, sets STREAM_VOICE_CALL.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Music is not toggled here, so it keeps its volume.
        assertEquals(music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void eachToggleSetsItsStreamToMaximum() {
        // Power stays off, so the toggles work without the service.
        view(R.id.toggle_music).performClick();
        view(R.id.toggle_alarm).performClick();
        view(R.id.toggle_call).performClick();

        for (int stream : new int[] {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_VOICE_CALL}) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals("Music", text(R.id.tv_music));

        // Turning a toggle off leaves its stream as it is
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        view(R.id.toggle_music).performClick();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
