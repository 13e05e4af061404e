/*
 * Starts FullAd with an intent carrying offer texts, colours, an image URI and a tracking URL. It
 * then checks that the extras are applied, that the image loads in the background and that the
 * action, close and pause paths finish the screen.
 */
package landetix.gpsareameasurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FullAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<FullAd> offer(String mainBackground) throws Exception {
        // A real 8x8 PNG is written to a temporary file and passed as a file URI, so the image
        // load can be checked by its size.
        File image = folder.newFile("offer.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullAd.class)
                .putExtra("offerName", "Maps Pro").putExtra("offerDesc", "Offline maps")
                .putExtra("imageurl", image.toURI().toString()).putExtra("mainbackground", mainBackground)
                .putExtra("titlebackground", "#FFFFFF").putExtra("descbackground", "#EEEEEE")
                .putExtra("buttbackground", "#FF9800").putExtra("butttextbackground", "#000000")
                .putExtra("butttext", "Get it").putExtra("trackingUrl", "https://offer.example/track");
        // Only the main background varies between tests; the other extras stay fixed.
        return Robolectric.buildActivity(FullAd.class, intent).setup();
    }

    @Test
    public void showsTheOfferOfItsExtrasAndTheActionOpensTheTrackingUrl() throws Exception {
        FullAd ad = offer("#102030").get();
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) ad.rootLayout.getBackground()).getColor());
        assertEquals("Maps Pro", ad.titleText.getText().toString());
        // The title is expected to be drawn white and the button text black, the latter from
        // butttextbackground.
        assertEquals(Color.WHITE, ad.titleText.getCurrentTextColor());
        assertEquals("Offline maps", ad.descText.getText().toString());
        assertEquals("Get it", ad.actionButton.getText().toString());
        assertEquals(Color.BLACK, ad.actionButton.getCurrentTextColor());
        // The image arrives after background work, and its intrinsic width of 8 matches the PNG
        // written in offer.
        Screens.waitFor(() -> ad.offerImage.getDrawable() != null);
        assertEquals(8, ad.offerImage.getDrawable().getIntrinsicWidth());

        ad.actionButton.performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://offer.example/track", opened.getDataString());
        // The screen finishes within 100 ms of the action rather than at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aBackgroundThatDoesNotParseLeavesTheTexts() throws Exception {
        FullAd ad = offer("not a colour").get();
        // When the main background does not parse, the title stays empty and the button keeps
        // "Open", so the texts are not applied.
        assertEquals("", ad.titleText.getText().toString());
        assertEquals("Open", ad.actionButton.getText().toString());
    }

    @Test
    public void theCloseViewAndPausingClose() throws Exception {
        FullAd closed = offer("#102030").get();
        closed.closeButton.performClick();
        assertTrue(closed.isFinishing());

        // Built without extras, the screen still closes on pause, but only after a delay within
        // 100 ms.
        ActivityController<FullAd> paused = Robolectric.buildActivity(FullAd.class).setup();
        paused.pause();
        assertFalse(paused.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(paused.get().isFinishing());
    }
}
