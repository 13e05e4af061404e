/*
 * Shared helpers for the Robolectric tests: consent sets the flag that MainActivity checks. open
 * goes from consent through the menu button to a fully set-up screen, and waitFor waits for
 * background work.
 */
package landetix.gpsareameasurement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opens the app's screens as a person does: from the launcher, after consent, through the menu's buttons. */
class Screens {

    /**
     * commit is synchronous, so the flag is in place before MainActivity reads it in onCreate.
     */
    static void consent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("verified", true).commit();
    }

    /** Consents, starts the launcher, clicks the menu button and starts the screen that it asks for. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, int button) {
        consent();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        // The started intent is used as is, so the screen receives exactly the extras and
        // component the menu set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper, and its clock, until the background work that the screen waits for has come back. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; on timeout it returns quietly, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Sleeping gives background threads real time to finish; idleFor then advances the
            // paused looper's clock and runs whatever they posted.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
