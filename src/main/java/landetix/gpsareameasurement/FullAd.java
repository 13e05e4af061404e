/*
 * Shows a full-screen offer built from intent extras: an image loaded with Picasso, plus a title,
 * a description and an action button, each coloured from extras. The action button opens the
 * tracking URL with a view intent and closes the screen shortly after. The close icon closes it at
 * once, and anything that pauses the screen also closes it after 100 ms.
 */
package landetix.gpsareameasurement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class FullAd extends AppCompatActivity {

    TextView titleText, descText;
    ImageView offerImage;
    ImageView closeButton;
    Button actionButton;
    SharedPreferences preferences;
    public String offerImageUrl = null;
    RelativeLayout rootLayout;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_ad);
        // The action bar is hidden so the offer fills the screen.
        getSupportActionBar().hide();

        preferences = PreferenceManager.getDefaultSharedPreferences(FullAd.this);

        rootLayout = findViewById(R.id.rootLayout);

        actionButton = findViewById(R.id.actionButton);
        offerImage = findViewById(R.id.fullOfferImage);
        titleText = findViewById(R.id.fullOfferTitle);
        descText = findViewById(R.id.fullOfferDesc);
        closeButton = findViewById(R.id.closeView);

        try {
            // Content is applied only when an offerName extra is present; otherwise the layout
            // keeps its defaults.
            if (getIntent().hasExtra("offerName")) {

                try {

                    Picasso.with(FullAd.this)
                            .load(getIntent().getStringExtra("imageurl"))
                            .into(offerImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so one bad colour extra skips every later step in this block and
                    // leaves the title, description or button partly set.
                    rootLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("mainbackground")));

                    titleText.setText(getIntent().getStringExtra("offerName"));
                    titleText.setTextColor(Color.parseColor(getIntent().getStringExtra("titlebackground")));
                    descText.setText(getIntent().getStringExtra("offerDesc"));
                    descText.setTextColor(Color.parseColor(getIntent().getStringExtra("descbackground")));
                    actionButton.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("buttbackground")));
                    actionButton.setTextColor(Color.parseColor(getIntent().getStringExtra("butttextbackground")));
                    actionButton.setText(getIntent().getStringExtra("butttext"));


                } catch (Exception e) {
                    offerImageUrl = null;
                    e.printStackTrace();
                }

            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }


        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Hands the tracking URL to whichever app handles it, then finishes 100 ms
                    // later. A missing or unhandled URL throws here and is caught, which leaves
                    // the screen open.
                    FullAd.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl"))));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                FullAd.this.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullAd.this.finish();
            }
        });


    }

    @Override
    protected void onPause() {

        super.onPause();

        // Posted with a 100 ms delay so the finish runs after onPause returns; the offer is
        // therefore gone when the user comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    FullAd.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100);
    }
}
