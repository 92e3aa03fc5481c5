// Stand-in for d.b.a.h.e_2, the pickerview library's date-select listener (served by no registry
// here), written from its caller: the date picker stand-in (d.b.a.b) calls it when OK is tapped.
package d.b.a.h;

import android.view.View;

import java.util.Date;

public interface e_2 {
    /** The picked date; view is the tapped OK button. */
    void a(Date date, View view);
}
