/* Stand-in for the Play services availability check: the stand-in services are always there. */
package com.google.android.gms.common;

import android.content.Context;

public class a_2 {
    public static a_2 p() {
        return new a_2();
    }

    public int i(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
