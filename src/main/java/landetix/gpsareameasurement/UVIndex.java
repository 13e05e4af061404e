/*
 * Finds the device's location once, then fetches the current UV index and a multi-day UV forecast
 * for that spot and shows them with a place name. onCreate binds the views and checks permissions.
 * Once fine or coarse location is granted, it builds the callback and request, checks the location
 * settings and starts updates. The first accepted fix stops the updates, stores latLng and starts
 * UvFetchTask. That task's result then fills the UV fields and starts AddressLookupTask.
 * locationStarted, latLng and progressDialog are shared by the listeners, the location callback
 * and both background tasks.
 */
package landetix.gpsareameasurement;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import model.AddressInfo;
import model.UvReading;

/**
 * Activity holding the location client state, the request flags and the view references that
 * UvFetchTask and AddressLookupTask fill once their work completes.
 */
public class UVIndex extends AppCompatActivity {

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * The last fix accepted by the callback; a later result with exactly the same latitude and
     * longitude is ignored.
     */
    private Location lastLocation;


    /**
     * Passed to startResolutionForResult and matched again in onActivityResult, so both must use
     * this same value.
     */
    final int checkSettingsRequestCode  = 4;
    /**
     * True from startLocationUpdates until stopLocationUpdates; it stops the success listener and
     * onActivityResult from both starting updates, and tells onDestroy whether removal is still
     * needed.
     */
    boolean locationStarted = false;
    /**
     * Written on the main thread in the location callback before UvFetchTask starts; both
     * background tasks read it, so it must be set before either is executed.
     */
    private LatLng latLng;
    LocationRequest locationRequest;

    ProgressDialog progressDialog;

    private Typeface typeface;
    private ActionBar actionBar;

    private WeatherApiClient uvApiClient;

    private TextView currentUvView, addressView, currentDateView;

    /**
     * The six forecast slots, filled in order from forecast indices 0 to 5.
     */
    private TextView day1UvView,day1DateView, day2UvView,day2DateView, day3UvView,day3DateView,
            day4UvView,day4DateView, day5UvView,day5DateView, day6UvView,day6DateView;

    private TextView titleView;



    SharedPreferences preferences;


    /**
     * Counts permission prompts; requestLocationPermissions stops prompting once this reaches two.
     */
    int permissionRequestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uv_index);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);



        // The asset font is applied to the action bar title through a FontType span; the bar is
        // hidden right after, so the title shows only if the bar is shown again.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("UV Index");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        actionBar.hide();

        actionBar.setDisplayHomeAsUpEnabled(true);



        uvApiClient = new WeatherApiClient(this);

        currentUvView = findViewById(R.id.current_uv);



        addressView = findViewById(R.id.addresUv);
        currentDateView = findViewById(R.id.currentDateUv);

        day1UvView = findViewById(R.id.day1Uv);
        titleView = findViewById(R.id.title_uv);

        day1DateView = findViewById(R.id.day1DateUv);


        day2UvView = findViewById(R.id.day2Uv);
        day2DateView = findViewById(R.id.day2DateUv);


        day3UvView = findViewById(R.id.day3Uv);
        day3DateView = findViewById(R.id.day3DateUv);


        day4UvView = findViewById(R.id.day4Uv);
        day4DateView = findViewById(R.id.day4DateUv);


        day5UvView = findViewById(R.id.day5Uv);
        day5DateView = findViewById(R.id.day5DateUv);

        day6UvView = findViewById(R.id.day6Uv);
        day6DateView = findViewById(R.id.day6DateUv);



        // Not cancelable, so it stays up until UvFetchTask finishes or the callback gets no
        // location; startLocationUpdates is what shows it.
        progressDialog = new ProgressDialog(UVIndex.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);



        SpannableString content = new SpannableString("UV Index");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        titleView.setText(content);


        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Must come after fusedLocationClient is assigned, because a granted permission leads
        // straight to startLocationUpdates, which uses the client.
        checkLocationPermissions();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only if they are still running; the callback already stops them
        // after the first accepted fix, which clears the flag.
        if (locationStarted)
            stopLocationUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the single callback used for both requesting and removing updates, so the same
     * instance must reach both calls.
     */
    private void createLocationCallback() {

        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // ignore results that repeat the last known position
                if(lastLocation!=null) {
                    // Coordinates are compared exactly; a repeated position returns before
                    // stopLocationUpdates, so updates keep arriving until a different fix comes
                    // in.
                    if (locationResult != null && (lastLocation.getLatitude() == locationResult.getLastLocation().getLatitude() && lastLocation.getLongitude() == locationResult.getLastLocation().getLongitude())) {
                        return;
                    }
                }

                lastLocation = locationResult.getLastLocation();
                // Updates stop after the first accepted fix, so each screen visit triggers one UV
                // fetch.
                stopLocationUpdates();

                if(lastLocation!=null){

                    latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting in the default serial queue.
                    new UvFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // With no location there is nothing to fetch, so only the dialog is closed and
                    // the screen keeps its layout text.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    private void createLocationRequest() {
        // Fires every 10 s, at most every 5 s, at balanced-power accuracy; checkLocationSettings
        // reads this object, so it must exist first.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void checkLocationPermissions() {
        // A prompt is shown only when neither permission is held; either fine or coarse is enough
        // to continue.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestLocationPermissions(1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {

            // Order matters: the settings check reads locationRequest, and its success listener
            // starts updates that need both the request and the callback.
            createLocationCallback();
            createLocationRequest();
            checkLocationSettings();
        }
    }

    private void checkLocationSettings(){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);


        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        System.out.println("In the OnSuccess before");


        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                System.out.println("In the OnSuccess");

                // Guarded because onActivityResult can also start updates after the settings
                // dialog.
                if (!locationStarted) {
                    locationStarted = true;
                    startLocationUpdates();
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                System.out.println("In the OnFailure");
                // Only resolvable failures are handled; any other failure, and
                // SETTINGS_CHANGE_UNAVAILABLE, leave the screen without location and with no
                // dialog shown.
                if (e instanceof ResolvableApiException) {
                    ApiException apiException = (ApiException) e;
                    switch (apiException.getStatusCode()) {
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            locationStarted = false;
                            // Location settings are not satisfied. However, we have
                            // no way to fix the settings so we won't show the
                            // dialog.

                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied, but this can be fixed
                            // by showing the user a dialog.
                            try {
                                // Show the dialog and check the result in onActivityResult().

                                ResolvableApiException resolvable = (ResolvableApiException) e;

                                // The user's answer arrives in onActivityResult with
                                // checkSettingsRequestCode.
                                resolvable.startResolutionForResult(UVIndex.this, checkSettingsRequestCode);




                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * Turns a Unix time in seconds into day, full month name and four-digit year joined by
     * hyphens, using the device's default time zone and locale; any exception gives an empty
     * string.
     */
    public String formatFullDate(long unixSeconds) {
        try {
            String formattedStr = "";
            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            // Seconds become milliseconds here, for example 86400 becomes 86,400,000, one day
            // after the epoch.
            cal.setTimeInMillis(unixSeconds * 1000L);

            cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));

            formattedStr += new SimpleDateFormat("dd-MMMM-yyyy").format(cal.getTime());

            return formattedStr;

        } catch (Exception e){
            return "";
        }
    }


    /**
     * Same conversion as formatFullDate but with pattern dd-MMM, giving the day and the short
     * month name only; any exception gives an empty string.
     */
    public String formatShortDate(long unixSeconds) {
        try {
            String formattedStr = "";
            Calendar cal = Calendar.getInstance();
            TimeZone tz = TimeZone.getTimeZone("UTC");
            cal.setTimeInMillis(unixSeconds * 1000L);

            cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));

            formattedStr += new SimpleDateFormat("dd-MMM").format(cal.getTime());

            return formattedStr;

        } catch (Exception e){
            return "";
        }

    }

    /**
     * Walks the parallel arrays and returns the grant result for the first entry naming
     * requiredPermission; it returns false when that permission is absent, including for empty
     * arrays.
     */
    public boolean isPermissionGranted(
            String permissions[], int[] grantResults, String requiredPermission) {
        for (int i = 0; i < permissions.length; i++) {
            if (requiredPermission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only the settings-resolution request is handled; other request codes fall through
            // untouched.
            case checkSettingsRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (!locationStarted) {
                        locationStarted = true;
                        startLocationUpdates();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The user was asked to change settings, but chose not to
                    try {
                        // Nothing retries after a refusal, so the dialog never shows and the
                        // screen stays without UV data.
                        Toast.makeText(this, "Location Services not Enabled", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Either grant re-enters checkLocationPermissions, which now takes its else branch; if
            // both are denied nothing further happens.
            case 1:
                if(isPermissionGranted(permissions,grantResults,Manifest.permission.ACCESS_FINE_LOCATION)){
                    checkLocationPermissions();

                } else if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    checkLocationPermissions();
                }
        }
    }

    public void requestLocationPermissions(int requestCode, String... permissions) {

        // Callers must pass at least two permissions, because only the first two are sent. After
        // two prompts, later calls do nothing.
        if (permissionRequestCount < 2) {
            permissionRequestCount += 1;
            ActivityCompat.requestPermissions(this, new String[]{permissions[0], permissions[1]}, requestCode);
        }

    }


    protected void startLocationUpdates() {

        // Set before the permission checks, so it stays true even when neither permission is held
        // and no updates are requested.
        locationStarted = true;

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Looper.myLooper delivers callbacks on the calling thread's looper, the main
                // thread here, since the callers are listeners and onActivityResult.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        } catch (Exception e){
            // Any failure while requesting updates, such as a SecurityException, closes the dialog
            // so the screen does not stay blocked.
            e.printStackTrace();

            try {
                progressDialog.dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    }



    protected void stopLocationUpdates() {
        // The flag is cleared at once, though the removal itself completes asynchronously; the
        // completion listener does nothing.
        locationStarted = false;
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }


    /**
     * Reverse-geocodes latLng to at most one address. The returned AddressInfo only signals
     * success; onPostExecute reads the place name from the addresses field.
     */
    private class AddressLookupTask extends AsyncTask<Void,Void,AddressInfo> {

        List<Address> addresses = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected AddressInfo doInBackground(Void... voids) {
            Geocoder geocoder = new Geocoder(UVIndex.this);

            try {
                // A geocoder exception leaves addresses null, which leads to a null result and the
                // error toast.
                addresses = geocoder.getFromLocation(latLng.latitude,latLng.longitude,1);
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (addresses != null) {
                    if (addresses.size() > 0) {
                        return new AddressInfo();
                    }
                }

            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(AddressInfo info) {
            super.onPostExecute(info);
            if(info!=null){
                // A non-null info means doInBackground found at least one address, so index 0
                // exists; this runs on the main thread after that assignment.
                addressView.setText(addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality());
            } else {
                try {
                    Toast.makeText(UVIndex.this, "Error occured while getting address.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Fetches the current UV reading and the forecast off the main thread, then writes them to the
     * views in onPostExecute.
     */
    private class UvFetchTask extends AsyncTask<Void,Void,Void> {

        UvReading currentUv = null;

        ArrayList<UvReading> forecast = null;



        @Override
        protected Void doInBackground(Void... voids) {

            try {
                if(uvApiClient!=null) {
                    // Coordinates are sent as decimal strings from String.valueOf(double).
                    currentUv = uvApiClient.fetchUvCurrent(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
                }

                // Shares one try with the current-reading call, so an exception there skips the
                // forecast fetch as well.
                forecast = uvApiClient.fetchUvForecast(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Dismissed before branching, so the dialog closes whether or not data arrived.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The address lookup and all UV fields depend on the current reading. Without it, the
            // forecast is not shown either, and an error toast is shown instead.
            if(currentUv!=null){

                AddressLookupTask addressLookupTask = new AddressLookupTask();
                addressLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Math.round rounds half up, so 6.5 shows as 7 and 6.49 as 6.
                currentUvView.setText( String.valueOf(Math.round(currentUv.getValue())) );
                currentDateView.setText(formatFullDate(currentUv.getTimestamp()));

                // A null or empty forecast leaves all six day slots with their layout text.
                if(forecast!=null && forecast.size() > 0){


                    // Each slot has its own try, so a short list only affects the missing indices:
                    // with four readings, days 1 to 4 are filled and days 5 and 6 keep their
                    // layout text.
                    try {
                        if (forecast.get(0) != null) {
                            UvReading uvReading = forecast.get(0);
                            day1UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day1DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        if (forecast.get(1) != null) {
                            UvReading uvReading = forecast.get(1);
                            day2UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day2DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (forecast.get(2) != null) {
                            UvReading uvReading = forecast.get(2);
                            day3UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day3DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (forecast.get(3) != null) {
                            UvReading uvReading = forecast.get(3);
                            day4UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day4DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (forecast.get(4) != null) {
                            UvReading uvReading = forecast.get(4);
                            day5UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day5DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (forecast.get(5) != null) {
                            UvReading uvReading = forecast.get(5);
                            day6UvView.setText(String.valueOf(Math.round(uvReading.getValue())));
                            day6DateView.setText(formatShortDate(uvReading.getTimestamp()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            } else {
                try {
                    // Reached when no current reading arrived, whether from a failed call or a
                    // null uvApiClient; the forecast is then not shown even if it loaded.
                    Toast.makeText(UVIndex.this, "Error occurred while getting UV index.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

}
