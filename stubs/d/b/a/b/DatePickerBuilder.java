// Stand-in for the pickerview library's date picker builder (d.b.a.*, served by no registry here),
// with only what DateActivity calls: it collects the listeners and builds a DatePickerDialog
// showing today.
package d.b.a.b;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

public class DatePickerBuilder {
    private final Context context;
    private final d.b.a.h.e_2 selectListener;
    private d.b.a.h.d_2 changeListener;
    private View.OnClickListener cancelListener;

    public DatePickerBuilder(Context context, d.b.a.h.e_2 selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    public DatePickerBuilder setTimeSelectChangeListener(d.b.a.h.d_2 listener) {
        changeListener = listener;
        return this;
    }

    public DatePickerBuilder setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public DatePickerDialog build() {
        return new DatePickerDialog(context, selectListener, changeListener, cancelListener, Calendar.getInstance());
    }
}
