/*
 * Follows the chain of screens from the launch intent: each one is set up, its visible non-empty
 * texts are printed, and the intent it started becomes the next screen. The loop ends when a
 * screen starts nothing.
 */
package landetix.gpsareameasurement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app from its launcher under Robolectric and prints what each screen that
 * opens shows. README: mvn -q test -Dtest=ShowStart [-Dverified=true]
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStart {

    @Test
    public void show() throws ClassNotFoundException {
        // Boolean.getBoolean reads the system property, so -Dverified=true starts past the consent
        // screen.
        if (Boolean.getBoolean("verified")) {
            Screens.consent();
        }
        Context app = RuntimeEnvironment.getApplication();
        // Launch starts from the launcher intent the package manager resolves for this package, as
        // a device would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The class is loaded from the intent's component name; asSubclass fails fast if it is
            // not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (closes)" : ""));
            print(activity.getWindow().getDecorView());
            // getNextStartedActivity returns null when the screen started nothing, which ends the
            // loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Because android.widget.TextView is imported explicitly, this check uses the platform
        // class, not the package's own TextView.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
