package landetix.gpsareameasurement;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Rating prompt. Touching outside cannot dismiss it; only one of its two texts closes it.
 */
public class RateActivity extends AppCompatActivity {
    android.widget.TextView rateText;
    android.widget.TextView laterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialoge);

        rateText = findViewById(R.id.rateText);
        laterText = findViewById(R.id.laterText);
        setFinishOnTouchOutside(false);
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=landetix.gpsareameasurement"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // The rate path closes 300 ms after the store intent is sent, or found to have no
                // store to open it, and never calls setResult, so the result stays the default.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },300);

            }
        });

        laterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_FIRST_USER (1) is how the caller can tell "later" apart from the rate path.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

}
