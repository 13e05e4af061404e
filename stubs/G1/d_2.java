/* Stand-in for the Play services location callback: b receives each location result. */
package G1;

import com.google.android.gms.location.LocationResult;

public class d_2 {
    public void b(LocationResult locationResult) {
    }
}
