/* Stand-in for the Play services task failure listener. */
package O1;

public interface e_2 {
    void e(Exception e);
}
