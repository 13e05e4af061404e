/* Stand-in for the Play services task success listener. */
package O1;

public interface f_2<T> {
    void c(T result);
}
