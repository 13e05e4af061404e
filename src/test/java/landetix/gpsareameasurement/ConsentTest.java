/*
 * Runs the consent flow end to end against a local UvServer on the port of api_base_url. The
 * launcher sends an unconsented user to PrivacyPolicy, whose continue button stores consent and
 * referrer fields and posts back in the background. The tests also cover the referrer broadcast,
 * ReferrerVerifier's rules and the link from the consent text to the policy screen.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;

import server.UvServer;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // The port comes from the app's own base address, so WeatherApiClient reaches this server
        // without any change.
        server = UvServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        // postbacks is static and outlives each server, so it is emptied before every test.
        UvServer.postbacks.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private PrivacyPolicy pressContinue() throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The consent screen is built from the intent the launcher started, the way a real launch
        // reaches it.
        PrivacyPolicy consent = Robolectric.buildActivity(PrivacyPolicy.class, shadowOf(main).getNextStartedActivity()).setup().get();
        consent.continueButton.performClick();
        // Continue finishes the screen only after background work, so the looper is run until
        // isFinishing turns true.
        Screens.waitFor(consent::isFinishing);
        return consent;
    }

    @Test
    public void continueStoresConsentPostsBackOnceAndOpensTheMenu() throws InterruptedException {
        prefs.edit().putString("playreferrer", "utm_source=google-play&utm_medium=organic").commit();
        // The network country ISO set here is the value the flow must store as countrycode.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("ug");

        PrivacyPolicy consent = pressContinue();
        assertEquals(MainActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("verified", false));
        assertEquals("ug", prefs.getString("countrycode", null));
        String adId = prefs.getString("adId", null);
        // Round-tripping through UUID.fromString proves the ad id is a UUID in canonical form.
        assertEquals(adId, UUID.fromString(adId).toString());
        assertEquals("google-play", prefs.getString("utm_source", null));
        assertEquals("organic", prefs.getString("utm_medium", null));
        assertEquals(1, UvServer.postbacks.size());
        // postbacks maps each returned objectId to the ad id that was posted, so the stored
        // objectId must look up this install's ad id.
        assertEquals(adId, UvServer.postbacks.get(prefs.getString("objectId", null)));

        prefs.edit().putBoolean("verified", false).commit();
        pressContinue();
        // With the flag cleared and continue pressed again, no second postback is made and the ad
        // id is reused.
        assertEquals(1, UvServer.postbacks.size());
        assertEquals(adId, prefs.getString("adId", null));
    }

    @Test
    public void theInstallReferrerBroadcastIsStored() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news&utm_medium=email"));
        // Idling runs the queued broadcast delivery before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=news&utm_medium=email", prefs.getString("playreferrer", null));
    }

    @Test
    public void anInstallWithoutACampaignIsUnattributed() {
        ReferrerVerifier verifier = new ReferrerVerifier(app);
        String name = app.getPackageName();
        // Nothing is stored yet, so the null referrer falls back to an empty string and counts as
        // unattributed.
        assertTrue(verifier.isUnattributed(name, null));
        assertTrue(verifier.isUnattributed(name, "utm_source=google-play&utm_medium=organic"));
        // An empty utm_medium counts like organic.
        assertTrue(verifier.isUnattributed(name, "utm_source=news&utm_medium="));
        assertTrue(verifier.isUnattributed(name, "utm_source=news"));
        assertFalse(verifier.isUnattributed(name, "utm_source=news&utm_medium=email"));
        prefs.edit().putString("playreferrer", "utm_medium=cpc&utm_source=ads").commit();
        // Once a paid medium is stored, the null-referrer fallback reads it and reports the
        // install as attributed.
        assertFalse(verifier.isUnattributed(name, null));
    }

    @Test
    public void theConsentLinkOpensThePolicyText() throws InterruptedException {
        PrivacyPolicy consent = Robolectric.setupActivity(PrivacyPolicy.class);
        Spanned link = (Spanned) consent.policyText.getText();
        // Clicking the first URLSpan of the consent text starts a view intent, and the package
        // manager must resolve it to DisplayPData.
        link.getSpans(0, link.length(), URLSpan.class)[0].onClick(consent.policyText);
        Intent view = shadowOf(consent).getNextStartedActivity();
        assertEquals(DisplayPData.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        DisplayPData policy = Robolectric.buildActivity(DisplayPData.class, view).setup().get();
        // The policy content is loaded in the background and becomes visible only when it has
        // arrived.
        Screens.waitFor(() -> policy.contentLayout.getVisibility() == View.VISIBLE);
        assertTrue(policy.summaryText.getText().toString().startsWith("This app shows a compass"));
        // The policy body must have six lines and the address two once trimmed, and the progress
        // dialog must be gone.
        assertEquals(6, policy.policyText.getText().toString().split("\n").length);
        assertEquals("support@example.com", policy.emailText.getText().toString());
        assertEquals("Last updated: 15 December 2026", policy.updatedText.getText().toString());
        assertEquals(2, policy.addressText.getText().toString().trim().split("\n").length);
        assertFalse(policy.progressDialog.isShowing());
    }
}
