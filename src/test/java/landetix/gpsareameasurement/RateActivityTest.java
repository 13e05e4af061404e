/*
 * Opens RateActivity through the menu and checks its two choices, the exact close delay after
 * rating, and that a touch outside is ignored.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    private RateActivity open() {
        return Screens.open(RateActivity.class, R.id.rateButton).get();
    }

    @Test
    public void rateOpensTheStoreAndClosesAfter300Ms() {
        RateActivity rate = open();
        rate.rateText.performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=landetix.gpsareameasurement", store.getDataString());
        // Closing falls exactly on 300 ms: at 299 ms the screen is still open, and one more
        // millisecond closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertFalse(rate.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateWithNoStoreAppStillCloses() {
        RateActivity rate = open();
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so this covers rating with no store app present.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.rateText.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void laterGivesResultOneAndATouchOutsideDoesNotClose() {
        RateActivity rate = open();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at -40,-40 lies outside the window's content, and the screen must not
        // close.
        rate.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -40, -40, 0));
        assertFalse(rate.isFinishing());

        rate.laterText.performClick();
        // Later ends the screen with result code 1.
        assertEquals(1, shadowOf(rate).getResultCode());
        assertTrue(rate.isFinishing());
    }
}
