/*
 * Smoke test of start-up under Robolectric. AdManager marks the rewarded ad ready only when its id
 * has been set, its network initialized, and a load asked for after that initialize, since
 * initialize empties the loaded ads. isRewardedReady being true therefore checks that App did all
 * three in a working order. The test then builds MainActivity on a fixed screen, checks that key
 * views from both screens and the five equalizer bands exist, and saves a rendering of the window.
 */
package dalsania.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ads.AdManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    // The start: App sets up billing and ads, MainActivity shows both screens; its window is drawn to target/screen.png
    @Test
    @Config(qualifiers = "w400dp-h720dp-xhdpi")
    public void startsWithBothScreens() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(AdManager.isRewardedReady());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View window = activity.getWindow().getDecorView();

        for (int id : new int[] {R.id.switch_boost, R.id.percents_bass, R.id.percents_virt, R.id.toggle_music, R.id.tv_call, R.id.loudness_seekbar}) {
            assertNotNull(window.findViewById(id));
        }
        assertEquals(5, ((android.view.ViewGroup) window.findViewById(R.id.equalizer_container)).getChildCount());

        // The window's size follows from the qualifiers in @Config.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative, so the target folder has to exist under the working directory, or
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
