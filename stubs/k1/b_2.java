/* Stand-in for the Play services API failure: b gives its status code. */
package k1;

public class b_2 extends Exception {

    private final int statusCode;

    public b_2(int statusCode) {
        super("Status " + statusCode);
        this.statusCode = statusCode;
    }

    public int b() {
        return statusCode;
    }
}
