/* Stand-in for the Play services task completion listener. */
package O1;

public interface d_2<T> {
    void a(h_2<T> task);
}
