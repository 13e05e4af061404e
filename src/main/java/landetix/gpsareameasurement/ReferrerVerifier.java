/*
 * Decides attribution from the query-string form of a referrer, falling back to the value
 * InstallReferrerReceiver stored when no referrer is passed.
 */
package landetix.gpsareameasurement;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Tells an install that came through a campaign from one that did not, by its Play Store
 * referrer.
 */
public class ReferrerVerifier {

    private final Context context;

    public ReferrerVerifier(Context context) {
        this.context = context;
    }

    /**
     * True when the install of packageName carries no campaign: no referrer, or an organic one
     * (utm_medium "organic" or none). A null referrer means the stored "playreferrer".
     */
    public boolean isUnattributed(String packageName, String referrer) {
        if (referrer == null) {
            // With nothing stored the empty default splits into one empty part, no part matches,
            // and the result is true.
            referrer = PreferenceManager.getDefaultSharedPreferences(context).getString("playreferrer", "");
        }
        // Only the first utm_medium part decides; for example "utm_medium=cpc&utm_source=ads"
        // gives false, while "utm_source=news" has no medium and falls through to true.
        for (String part : referrer.split("&")) {
            if (part.startsWith("utm_medium=")) {
                String medium = part.substring("utm_medium=".length());
                return medium.isEmpty() || medium.equalsIgnoreCase("organic");
            }
        }
        return true;
    }
}
