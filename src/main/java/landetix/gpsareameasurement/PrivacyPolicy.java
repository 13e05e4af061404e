/*
 * Shows a consent screen whose Continue button records consent and the network country code, then
 * runs a background task before opening MainActivity. The task fills the default SharedPreferences
 * with an advertising identifier, or with a random UUID written at most once. It then copies
 * utm_source and utm_medium out of a stored referrer string and, while no objectId is stored and
 * the verifier reports the install unattributed, hands the stored adId to a client's postback
 * call. All steps share those preferences, and onPostExecute dismisses the progress dialog and
 * replaces this screen with MainActivity.
 */
package landetix.gpsareameasurement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.UUID;

public class PrivacyPolicy extends AppCompatActivity {
    Button continueButton;
    android.widget.TextView policyText;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    private ActionBar actionBar;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.hide();

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Privacy Policy");
        // The FontType span covers the whole title, from 0 to the 14 characters of "Privacy
        // Policy", so every character gets the asset font.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // The dialog cannot be cancelled, so it stays up from the button tap until onPostExecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        continueButton = findViewById(R.id.continueButton);
        policyText = findViewById(R.id.policyText);

        policyText.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML text respond to taps, which dispatch a
        // view intent for the app's own URI scheme.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<font>By clicking continue, you agree to our </font><a href=\"landetix.gpsareameasurement://\">Privacy Policy</a>";
        policyText.setText(Html.fromHtml(text));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        continueButton.setTypeface(typeface);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so "verified" is stored before the country lookup
                // or the task can fail.
                prefs.edit().putBoolean("verified", true).commit();
                progressDialog.show();

                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                            Context.TELEPHONY_SERVICE);
                    String countryCode = telephonyManager.getNetworkCountryIso();
                    if (countryCode != null) {
                        prefs.edit().putString("countrycode", countryCode).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // THREAD_POOL_EXECUTOR runs the task on the parallel pool rather than AsyncTask's
                // default serial executor.
                new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });


    }

    /**
     * Runs the blocking identifier and referrer work off the main thread, then moves on to
     * MainActivity on the UI thread whatever happened in the background.
     */
    private class InitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The advertising client is queried only when Play services reports SUCCESS; every
                // other result code takes the random fallback below.
                int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(PrivacyPolicy.this);
                if (resultCode == ConnectionResult.SUCCESS) {
                    // getAdvertisingIdInfo blocks and must not run on the main thread, which is
                    // why this lives in doInBackground.
                    String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(PrivacyPolicy.this).getId();
                    boolean isLimitAdTrackingEnabled = AdvertisingIdClient.getAdvertisingIdInfo(PrivacyPolicy.this)
                            .isLimitAdTrackingEnabled();
                    if (advertisingId != null) {

                        // A real ID overwrites any earlier random one, and isRandom is set true so
                        // the once-only fallback branches never replace it later.
                        prefs.edit().putString("adId", advertisingId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", isLimitAdTrackingEnabled).commit();
                        prefs.edit().putBoolean("isRandom", true).commit();

                    } else {
                        // No advertising id available: store a random one once
                        if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                            prefs.edit().putBoolean("isRandom", true).commit();
                            String randomAdId = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", randomAdId).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                        }
                    }
                } else {
                    // The fallback fires only while isRandom is false and adId is still the "NA"
                    // default. On a first run without Play services a UUID is written; on later
                    // runs isRandom is true and nothing changes.
                    if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        String randomAdId = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", randomAdId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                }
            } catch (Exception e) {
                // Any failure above, such as from the advertising client, gets the same once-only
                // fallback. If even that throws, the task returns before referrer parsing and the
                // postback.
                e.printStackTrace();
                try {


                    if (!prefs.getBoolean("isRandom", false) && prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        String randomAdId = UUID.randomUUID().toString();
                        prefs.edit().putString("adId", randomAdId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            try {
                // Once an objectId other than "NA" is stored, referrer parsing and the postback
                // are skipped entirely.
                if (!prefs.getString("objectId", "NA").equalsIgnoreCase("NA")) {
                    return null;
                }

                ReferrerVerifier verifier = new ReferrerVerifier(PrivacyPolicy.this);

                try {
                    String referrerString = prefs.getString("playreferrer", "NA");
                    if (referrerString != null) {
                        if (!referrerString.equalsIgnoreCase("NA") && referrerString.contains("utm_source")) {
                            // For example, "utm_source=google-play&utm_medium=organic" splits into
                            // two parts, and the text after '=' ("google-play", "organic") is
                            // stored under the matching key. A part with no '=' throws and is
                            // caught below, leaving later parts unread.
                            String[] referrerparts = referrerString.split("&");
                            if (referrerparts != null && referrerparts.length > 0) {
                                for (int i = 0; i < referrerparts.length; i++) {
                                    if (referrerparts[i].startsWith("utm_source")) {
                                        prefs.edit().putString("utm_source", referrerparts[i].split("=")[1]).commit();
                                    }
                                    if (referrerparts[i].startsWith("utm_medium")) {
                                        prefs.edit().putString("utm_medium", referrerparts[i].split("=")[1]).commit();
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The postback gets the stored adId, which is "NA" if none was ever written.
                if (verifier.isUnattributed(getPackageName(), null)) {
                    WeatherApiClient client = new WeatherApiClient(PrivacyPolicy.this);
                    client.sendPostback(prefs.getString("adId", "NA"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is always null here and is not used.
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(PrivacyPolicy.this, MainActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so Back from MainActivity does not
            // return to the consent screen.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow closes the screen, then the call falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
