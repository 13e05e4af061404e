/*
 * Builds each request by appending a path to one base address, opens it with HttpURLConnection and
 * turns a 200 response body into JSON. The UV methods map JSON objects with value and date into
 * UvReading; sendPostback posts a form body and keeps the returned objectId in default shared
 * preferences.
 */
package landetix.gpsareameasurement;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.UvReading;

/**
 * Client of the UV and postback service at the base address of the setting api_base_url. A
 * request that fails throws.
 */
public class WeatherApiClient {

    private final Context context;
    private final String baseUrl;

    public WeatherApiClient(Context context) {
        this.context = context;
        // Paths are appended with no separator, so the setting has to end in one for "uvi" and the
        // other paths to join correctly.
        baseUrl = context.getString(R.string.api_base_url);
    }

    public UvReading fetchUvCurrent(String lat, String lon) throws IOException, JSONException {
        return toReading(new JSONObject(read(open("uvi?lat=" + lat + "&lon=" + lon))));
    }

    /** The next six days, one reading each. */
    public ArrayList<UvReading> fetchUvForecast(String lat, String lon) throws IOException, JSONException {
        // cnt asks for six days, but the list gets one entry per element of the returned array,
        // whatever their number.
        JSONArray days = new JSONArray(read(open("uvi/forecast?lat=" + lat + "&lon=" + lon + "&cnt=6")));
        ArrayList<UvReading> forecast = new ArrayList<>();
        for (int i = 0; i < days.length(); i++) {
            forecast.add(toReading(days.getJSONObject(i)));
        }
        return forecast;
    }

    /** Sends the ad id and stores the objectId that the server gives under "objectId". */
    public void sendPostback(String adId) throws IOException, JSONException {
        HttpURLConnection connection = open("postback");
        // Asking for output makes getOutputStream switch the request from GET to POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The body is one form field, its value URL-encoded, so characters such as "&" or "="
            // in the id cannot split the field.
            out.write(("adId=" + URLEncoder.encode(adId, "UTF-8")).getBytes("UTF-8"));
        }
        // read throws on any status but 200, and getString throws without an objectId, so on
        // failure the stored objectId is left unchanged.
        String objectId = new JSONObject(read(connection)).getString("objectId");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("objectId", objectId).commit();
    }

    private static UvReading toReading(JSONObject json) throws JSONException {
        // A missing or non-numeric value or date throws JSONException, which fails the whole
        // current or forecast call.
        return new UvReading(json.getDouble("value"), json.getLong("date"));
    }

    private HttpURLConnection open(String path) throws IOException {
        // openConnection does not connect yet; the connection is made by getOutputStream or
        // getResponseCode.
        return (HttpURLConnection) new URL(baseUrl + path).openConnection();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Any other status, including other 2xx codes, becomes an IOException that names the
        // status and URL.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + connection.getURL());
        }
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so the body is its lines joined together, which
                // leaves JSON parsing unaffected.
                body.append(line);
            }
        }
        return body.toString();
    }
}
