/* Stand-in for the Play services answer to a location settings check that succeeded. */
package G1;

public class g_2 {
}
