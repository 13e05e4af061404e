/* Stand-in for the advertising-id service, an ad service: it has no id to give. */
package adid;

import android.content.Context;

public class AdIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
