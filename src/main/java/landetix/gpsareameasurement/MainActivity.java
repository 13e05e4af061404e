/*
 * Routes every launch through a consent flag in default shared preferences: without it the
 * launcher hands over to PrivacyPolicy and closes itself. With it the menu layout is shown, and
 * each of its buttons starts one screen.
 */
package landetix.gpsareameasurement;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Until the user has consented ("verified") it opens the consent screen; then it
 * shows one button for each screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of false sends a fresh install, where the flag was never written, to the
        // consent screen.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("verified", false)) {
            startActivity(new Intent(this, PrivacyPolicy.class));
            // Finishing removes the launcher from the back stack; the return keeps the menu layout
            // and its listeners from being set up.
            finish();
            return;
        }
        setContentView(R.layout.main);

        // The two arrays are paired by index: button i opens screen i, so they must keep the same
        // length and order, the same pairing StartTest checks.
        int[] buttons = {R.id.compassButton, R.id.sensorsButton, R.id.uvButton, R.id.policyButton, R.id.rateButton};
        Class<?>[] screens = {Compass.class, Sensors.class, UVIndex.class, DisplayPData.class, RateActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A final copy is taken because the listener runs after the loop has moved on and
            // cannot capture the changing i.
            final Class<?> screen = screens[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
    }
}
