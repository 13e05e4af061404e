/*
 * Shows a compass screen: orientation-sensor readings turn a needle image and label the heading
 * with a compass point, and one location fix is shown as degrees, minutes and seconds. Location
 * works as a chain of steps. onCreate calls checkPermissions, which either asks for permissions
 * (retried through onRequestPermissionsResult) or builds the callback and request and then checks
 * the device settings. A satisfied or resolved settings check starts updates, and the first new
 * fix stops them again. The requestingLocation flag is shared by these steps so the callback is
 * not registered twice, and sensor listening is tied to onResume and onPause.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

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

public class Compass extends AppCompatActivity implements SensorEventListener
{
	ImageView compassImage;
	SensorManager sensorManager;
	/**
	 * Angle the needle was last animated to; each new animation starts from here so the image
	 * turns on from where it stopped instead of jumping back to zero.
	 */
	Float currentRotation = 0.0f;
	private ActionBar actionBar;
	private Typeface typeface;
	SharedPreferences preferences;

   /***********************************************LOCATION**************************************************/
    private FusedLocationProviderClient locationClient; // Used for location updates.
	LocationRequest locationRequest;
	private Location lastLocation;
	private LocationCallback locationCallback;
	private LatLng latLng;

	TextView headingText,latText,lngText;
	ProgressDialog progressDialog;

	private void createLocationCallback()
	{
		// Handles each batch of fixes. A fix with the same coordinates as the stored one is
		// ignored. Otherwise it is stored, updates are stopped so only one new fix is taken per
		// start, and the two labels are filled.
		locationCallback = new LocationCallback()
		{
			@Override
			public void onLocationResult(LocationResult locationResult)
			{
				super.onLocationResult(locationResult);


				if(lastLocation!=null)
				{
					if(locationResult!=null)
					{
						if (lastLocation.getLatitude() == locationResult.getLastLocation().getLatitude() &&
								lastLocation.getLongitude() == locationResult.getLastLocation().getLongitude())
							return;
					}
				}


				lastLocation = locationResult.getLastLocation();
				// Stopping here also clears requestingLocation, so a later settings success or
				// activity result can start updates again.
				stopLocationUpdates();
				if (lastLocation != null)
				{
					latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

					double lat  = latLng.latitude;
					double lng = latLng.longitude;

					String result = formatCoordinates(lat,lng);
					// formatCoordinates puts one space between the two halves of its DMS output,
					// so index 0 is the latitude and index 1 the longitude, as in 12°30'0"N
					// 45°0'0"E.
					latText.setText("Lat: " + result.split(" ")[0]);
					lngText.setText("Lng: " + result.split(" ")[1]);

					try {
						progressDialog.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}

				}
				else
				{
					try {
						progressDialog.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void createLocationRequest()
	{
		// Asks for a fix every 10 s (10000 ms) and accepts them as often as every 5 s, at balanced
		// power and accuracy.
		locationRequest = new LocationRequest();

		locationRequest.setInterval(10000);

		locationRequest.setFastestInterval(5000);

		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	/**
	 * Set while updates are registered or about to be. It is checked before each start so the
	 * callback is not registered twice, and onDestroy uses it to decide whether to remove the
	 * callback.
	 */
	boolean requestingLocation = false;
	private void checkPermissions()
	{
		// Request permissions if neither location permission is granted
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
		{
			// Request code 1 is matched in onRequestPermissionsResult, which calls this method
			// again once either permission is granted.
			requestLocationPermissions(1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		else
		{
			// The callback and request must exist before the settings check, because its success
			// path starts updates with both of them.
			createLocationCallback();
			createLocationRequest();
			checkLocationSettings();
		}
	}

	/**
	 * Rounds each coordinate to whole arc-seconds, then splits it into degrees, minutes and
	 * seconds. The hemisphere letter comes from the sign of the arc-second total, not of the
	 * degree part, because integer division truncates toward zero. For example, lat -33.5 gives
	 * -120600 arc-seconds, deg -33 and rest 1800, so 30 minutes and 0 seconds, printed 33°30'0"S.
	 * Lat -0.5 gives deg 0 but is still marked S.
	 */
	public static String formatCoordinates(double lat, double lon)
	{
		try
		{
			int latArcSeconds = (int) Math.round(lat * 3600);
			int deg = latArcSeconds / 3600;
			int latRest = Math.abs(latArcSeconds % 3600);
			int min = latRest / 60;
			int sec = latRest % 60;

			int lonArcSeconds = (int) Math.round(3600 * lon);
			int degb = lonArcSeconds / 3600;
			int lonRest = Math.abs(lonArcSeconds % 3600);
			int minb = lonRest / 60;
			int secb = lonRest % 60;

			String latQ = "N";
			if (latArcSeconds < 0)
				latQ = "S";

			String lonQ = "E";
			if (lonArcSeconds < 0)
				lonQ = "W";

			return Math.abs(deg) + "°" + min + "'" + sec + "\"" + latQ + " " + Math.abs(degb) + "°" + minb + "'" + secb + "\"" + lonQ;
		}
		catch (Exception ex)
		{
			// Falls back to decimal degrees with five places if building the DMS string throws.
			return String.format("%8.5f", lat) + "  " + String.format("%8.5f", lon);
		}
	}

	/**
	 * Checks to ensure that the location settings are satisfied.
	 */
	private void checkLocationSettings()
	{
		// Instantiate a LocationSettingsRequest.Builder. This class is used to create a LocationSettingsRequest.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		// Check whether the location settings are satisfied.
		Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
		task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>()
		{
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse)
			{
				// Starts only when not already requesting, so a repeated success does not register
				// the callback a second time.
				if (!requestingLocation)
				{
					requestingLocation = true;
					startLocationUpdates();
				}
			}
		});

		task.addOnFailureListener(this, new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				// Only these two status codes are acted on, and any other failure leaves location
				// off. For RESOLUTION_REQUIRED the result arrives in onActivityResult under
				// resolutionRequestCode.
				if (e instanceof ResolvableApiException)
				{
					int statusCode = ((ApiException) e).getStatusCode();
					switch (statusCode)
					{
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try
							{
								// Resolve the settings; the result arrives in onActivityResult().
								ResolvableApiException rae = (ResolvableApiException) e;
								rae.startResolutionForResult(Compass.this, resolutionRequestCode);
							}
							catch (IntentSender.SendIntentException ex)
							{
								ex.printStackTrace();
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							// Settings cannot be changed from here, so the flag is cleared and no
							// updates start.
							requestingLocation = false;
							break;
					}
				}
			}
		});
	}

	/**
	 * Finds the grant result paired by index with the given permission. It returns false when that
	 * permission is absent from the request, including when the arrays are empty.
	 */
	public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission)
	{
		for (int i = 0; i < permissions.length; i++)
		{
			if (permission.equals(permissions[i]))
			{
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

	/**
	 * Counts permission prompts so that at most two are shown per activity instance; after that,
	 * checkPermissions asks no more.
	 */
	int permissionRequestCount = 0;
	public void requestLocationPermissions(int requestCode, String... permissions)
	{
		if (permissionRequestCount < 2)
		{
			permissionRequestCount++;
			// Only the first two arguments are sent, so callers must pass at least two
			// permissions.
			ActivityCompat.requestPermissions(this, new String[]{permissions[0], permissions[1]}, requestCode);
		}
	}

	/**
	 * Requests location updates.
	 */
	protected void startLocationUpdates()
	{
		// Update requestingLocation boolean
		requestingLocation = true;

		try
		{
			// The same call is made under fine or coarse permission, and fixes arrive on the
			// calling thread's looper. With neither permission granted nothing is registered,
			// although requestingLocation is already true.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
			}
			else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
			}
		}
		catch (Exception ex)
		{
			// A refused registration, such as one made after a permission was revoked, ends here
			// and clears the waiting dialog.
			ex.printStackTrace();

			try {
				progressDialog.dismiss();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes location updates.
	 */
	protected void stopLocationUpdates()
	{
		// Update requestingLocation boolean
		requestingLocation = false;

		Task<Void> task = locationClient.removeLocationUpdates(locationCallback);
		task.addOnCompleteListener(this, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
			}
		});
	}

	/***************************************************************************************************/
	final int resolutionRequestCode = 4;

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the location-settings resolution started in checkLocationSettings is handled here.
		// RESULT_OK starts updates if none are running; cancelling shows a toast and leaves
		// location off.
		if (requestCode == resolutionRequestCode)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (!requestingLocation)
				{
					requestingLocation = true;
					startLocationUpdates();
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				try
				{
					Toast.makeText(this, "Location Services not Enabled", Toast.LENGTH_SHORT).show();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.compassview);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

		SpannableString s = new SpannableString("GPS Compass");
		// FontType applies the bundled typeface across the whole title string.
		s.setSpan(new FontType("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar = getSupportActionBar();
		actionBar.setTitle(s);
		actionBar.setDisplayHomeAsUpEnabled(true);

		compassImage = findViewById(R.id.imageView);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		headingText = findViewById(R.id.headingText);

		latText = findViewById(R.id.latText);
		lngText = findViewById(R.id.lngText);

		progressDialog = new ProgressDialog(Compass.this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);

		// The client is created before checkPermissions because the chain it starts can reach
		// startLocationUpdates, which uses this client.
		locationClient = LocationServices.getFusedLocationProviderClient(this);
		checkPermissions();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Updates are removed only if still registered, since the callback already removes them
		// after the first new fix.
		if (requestingLocation)
			stopLocationUpdates();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 1:
				if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION))
				{
					checkPermissions();
				}
				else if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					checkPermissions();
				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Orientation readings arrive at game rate only while the screen is in the foreground;
		// onPause unregisters the listener.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
		{
			// The azimuth is rounded to whole degrees, and 0 leaves the label as it was. Each band
			// has open bounds, so whole values on a border (22, 23, 67, 68, 112, 113, 157, 202,
			// 247, 248) match no band and the previous label stays. 360 is labelled N, and NW is
			// tested after W, so 271 to 291 read W. For example, 45.4 rounds to 45 and shows 45.0
			// °NE.
			float azimuth = Math.round(event.values[0]);
			if (azimuth != 0)
			{
				if (azimuth == 360.0f) {
					headingText.setText(Float.toString(azimuth) + " \u00b0N");
				}
				if (azimuth > 0.00 && azimuth < 22.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0N");
				} else if (azimuth > 157.00 && azimuth < 202.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0S");
				} else if (azimuth > 68.00 && azimuth < 112.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0E");
				} else if (azimuth > 248.00 && azimuth < 292.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0W");
				} else if (azimuth > 23.00 && azimuth < 67.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0NE");
				} else if (azimuth > 113.00 && azimuth < 157.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0SE");
				} else if (azimuth > 202.00 && azimuth < 247.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0SW");
				} else if (azimuth > 270.00 && azimuth < 360.00) {
					headingText.setText(Float.toString(azimuth) + " \u00b0NW");
				}
			}
		}

		// get the angle around the z-axis rotated
		float degree = Math.round(event.values[0]);

		// rotate the needle
		float newRotation = -degree;
		// The needle turns opposite to the heading so its north mark keeps pointing north. It
		// pivots about its own centre over 120 ms, and fillAfter holds the final angle once the
		// animation ends.
		RotateAnimation rotateAnimation = new RotateAnimation(currentRotation, newRotation,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(120);
		rotateAnimation.setFillAfter(true);
		compassImage.startAnimation(rotateAnimation);
		currentRotation = newRotation;
	}
}
