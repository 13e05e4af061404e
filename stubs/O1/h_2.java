/*
 * Stand-in for a Play services task. The stand-in clients do their work at once, so a task is
 * complete when it is made: each listener added is called at once with its result or failure.
 */
package O1;

import android.app.Activity;

public class h_2<T> {

    private final T result;
    private final Exception exception;

    public h_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public h_2<T> g(Activity activity, f_2<T> listener) {
        if (exception == null) {
            listener.c(result);
        }
        return this;
    }

    public h_2<T> e(Activity activity, e_2 listener) {
        if (exception != null) {
            listener.e(exception);
        }
        return this;
    }

    public h_2<T> c(Activity activity, d_2<T> listener) {
        listener.a(this);
        return this;
    }
}
