/*
 * Static link between the screens and BoosterService. Each setter writes one int to a private
 * preferences file and, only while a binder connection is live, also pushes the same value into
 * the service; each getter reads the file, with 0 as the default. sService is set only by
 * sConnection's callbacks, so values saved before the connection arrives are not pushed.
 * startBoosterService has to run first for any push to happen, and stopBoosterService unbinds and
 * then stops the service.
 */
package dalsania.bassbooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Saved loudness, bass strength and equalizer band levels, and the BoosterService that applies
 * them. While the service runs, each saved change is handed to it at once through its binder.
 */
public class BoosterSettings {

    /**
     * Holds the live service from the last bind, or null before the connection and after an unbind
     * or disconnect; being static, it is shared by every caller in the process.
     */
    private static BoosterService sService;
    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only for a binder from the same process, where the local
            // BoosterBinder object itself is handed over.
            sService = ((BoosterService.BoosterBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sService = null;
        }
    };

    private static SharedPreferences getPreferences(Context context) {
        // One file holds every key; apply writes to disk later, but a get right after a set
        // already sees the new value in memory.
        return context.getSharedPreferences("booster_settings", Context.MODE_PRIVATE);
    }

    public static int getLoudness(Context context) {
        return getPreferences(context).getInt("loudness", 0);
    }

    public static void setLoudness(Context context, int loudness) {
        getPreferences(context).edit().putInt("loudness", loudness).apply();

        // The value is saved first, so it is kept even when no service is bound.
        if (sService != null) {
            sService.setLoudnessGain(loudness);
        }
    }

    public static int getBassStrength(Context context) {
        return getPreferences(context).getInt("bass_strength", 0);
    }

    public static void setBassStrength(Context context, int strength) {
        getPreferences(context).edit().putInt("bass_strength", strength).apply();

        if (sService != null) {
            sService.setBassStrength(strength);
        }
    }

    public static int getEqBandLevel(Context context, int band) {
        // Each band has its own key; for example, band 4 is stored under eq_band_4. Band numbers
        // are not range-checked here.
        return getPreferences(context).getInt("eq_band_" + band, 0);
    }

    public static void setEqBandLevel(Context context, int band, int level) {
        getPreferences(context).edit().putInt("eq_band_" + band, level).apply();

        if (sService != null) {
            sService.setBandLevel(band, level);
        }
    }

    /**
     * Starts the service in the foreground and binds to it with no flags, so the binding neither
     * creates the service nor keeps it running.
     */
    public static void startBoosterService(Activity activity) {
        Intent intent = new Intent(activity, BoosterService.class);

        ContextCompat.startForegroundService(activity, intent);
        // The application context keeps the connection from being tied to the activity, and
        // unbindService in stopBoosterService uses the same context.
        activity.getApplicationContext().bindService(intent, sConnection, 0);
    }

    public static void stopBoosterService(Context context) {
        // Unbinds only after a connection arrived, because unbinding a connection that was never
        // registered throws IllegalArgumentException.
        if (sService != null) {
            context.getApplicationContext().unbindService(sConnection);
            sService = null;
        }

        // Stops the service whether or not a binding existed.
        context.stopService(new Intent(context, BoosterService.class));
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every entry, and the match is made on the class name of each
        // running service.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (BoosterService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
}
