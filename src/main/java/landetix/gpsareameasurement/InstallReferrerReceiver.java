/*
 * Copies the referrer extra of each broadcast it receives into default shared preferences, so a
 * later broadcast replaces the earlier value.
 */
package landetix.gpsareameasurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Stores the referrer of the Play Store's INSTALL_REFERRER broadcast under "playreferrer", where
 * PrivacyPolicy and ReferrerVerifier read it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without a referrer extra leaves any value stored before it as it was.
        if (referrer != null) {
            // commit writes synchronously, so the value is stored before onReceive returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("playreferrer", referrer).commit();
        }
    }
}
