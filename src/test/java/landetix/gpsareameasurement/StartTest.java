/*
 * Covers the launcher's two paths and the app's font: without consent it hands over to
 * PrivacyPolicy, with consent each menu button opens its screen. A layout TextView and an action
 * bar title must both use the asset font.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutConsentTheLauncherOpensTheConsentScreen() {
        // setupActivity runs onCreate, where the missing flag makes the launcher start the consent
        // screen and finish.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withConsentEachMenuButtonOpensItsScreen() {
        Screens.consent();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = {R.id.compassButton, R.id.sensorsButton, R.id.uvButton, R.id.policyButton, R.id.rateButton};
        Class<?>[] screens = {Compass.class, Sensors.class, UVIndex.class, DisplayPData.class, RateActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent from that click.
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aLayoutsTextViewAndAScreensTitleCarryTheAssetFont() {
        Sensors sensors = Screens.open(Sensors.class, R.id.sensorsButton).get();
        // TextView here resolves to the package's own class, since the platform one is not
        // imported; its typeface must come from the asset file.
        Typeface font = ((TextView) sensors.findViewById(R.id.accelX)).getTypeface();
        assertEquals("Muli-SemiBold.ttf", shadowOf(font).getFontDescription().getFamilyName());

        Spanned title = (Spanned) sensors.getSupportActionBar().getTitle();
        assertEquals("Sensors", title.toString());
        // The title is a Spanned carrying FontType spans; drawing the first into a fresh TextPaint
        // must set the asset typeface on it.
        FontType[] spans = title.getSpans(0, title.length(), FontType.class);
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertEquals("Muli-SemiBold.ttf", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());
    }
}
