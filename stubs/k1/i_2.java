/* Stand-in for the Play services failure that the user can resolve: c opens the screen that resolves it. */
package k1;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class i_2 extends b_2 {

    private final Intent resolution;

    public i_2(int statusCode, Intent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    /** Opens the resolution; its result comes to the activity's onActivityResult with requestCode. */
    public void c(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
