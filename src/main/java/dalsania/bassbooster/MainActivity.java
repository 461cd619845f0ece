/*
 * Inflates activity_main after super.onCreate and does nothing else; all screen behaviour lives in
 * the views and fragments of that layout.
 */
package dalsania.bassbooster;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start: shows the booster screen and the equalizer screen together.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
