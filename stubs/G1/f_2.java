/* Stand-in for the Play services location entry point: a gives the location client, b the settings client. */
package G1;

import android.content.Context;

public class f_2 {
    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public static b_2 b(Context context) {
        return new b_2(context);
    }
}
