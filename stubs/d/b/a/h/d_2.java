// Stand-in for d.b.a.h.d_2, the pickerview library's date-change listener (served by no registry
// here), written from its caller: the date picker stand-in (d.b.a.b) calls it whenever a wheel
// settles on another item. Its implementer in the app (DatePickerListener) overrides nothing.
package d.b.a.h;

import java.util.Date;

/**
 * Method a has an empty default body in this stub, so implementers may leave it out; the library
 * declares its change callback without a body.
 */
public interface d_2 {
    /** The date the wheels now show. */
    default void a(Date date) {
    }
}
