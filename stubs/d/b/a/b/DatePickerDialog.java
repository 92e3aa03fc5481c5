// Stand-in for the pickerview library's date picker (d.b.a.*, served by no registry here), with
// only what DateActivity calls: a dialog with year, month and day wheels (the WheelView stand-in)
// and OK / Cancel buttons (ids android.R.id.button1 / button2). OK reports the shown date to the
// d.b.a.h.e_2 listener, Cancel calls the cancel listener, and a wheel that settles on another item
// tells the d.b.a.h.d_2 listener.
package d.b.a.b;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerDialog extends Dialog {
    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;

    public final WheelView yearWheel;
    public final WheelView monthWheel;
    public final WheelView dayWheel;
    private final d.b.a.h.d_2 changeListener;

    DatePickerDialog(Context context, final d.b.a.h.e_2 selectListener, d.b.a.h.d_2 changeListener,
                     final View.OnClickListener cancelListener, Calendar date) {
        // The picker is a Dialog in this stub; the library's picker is by default added to the
        // activity's window as a panel at the bottom, and becomes a dialog only when asked.
        super(context);
        this.changeListener = changeListener;
        yearWheel = wheel(context, START_YEAR, END_YEAR);
        monthWheel = wheel(context, 1, 12);
        dayWheel = wheel(context, 1, 31);
        LinearLayout wheels = new LinearLayout(context);
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(yearWheel, weight);
        wheels.addView(monthWheel, weight);
        wheels.addView(dayWheel, weight);
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        });
        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dismiss();
            selectListener.a(getDate(), v);
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, weight);
        buttons.addView(ok, weight);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        root.addView(wheels);
        setContentView(root);
        setDate(date);
    }

    private WheelView wheel(Context context, int from, int to) {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(false);
        wheel.setAdapter(new d.b.a.f.a<>(range(from, to)));
        wheel.setOnItemSelectedListener(index -> {
            fitDays();
            if (changeListener != null) {
                changeListener.a(getDate());
            }
        });
        return wheel;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int n = from; n <= to; n++) {
            list.add(n);
        }
        return list;
    }

    /** Turns the wheels to the given date. */
    public void setDate(Calendar date) {
        yearWheel.setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        monthWheel.setCurrentItem(date.get(Calendar.MONTH));
        fitDays();
        dayWheel.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /** The date the wheels show, at midnight; a day past the month's end is its last day. */
    public Date getDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        date.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getCurrentItem() + 1, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return date.getTime();
    }

    /** Gives the day wheel as many days as the shown month has. */
    private void fitDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayWheel.getItemsCount() != days) {
            int day = Math.min(dayWheel.getCurrentItem(), days - 1);
            dayWheel.setAdapter(new d.b.a.f.a<>(range(1, days)));
            dayWheel.setCurrentItem(day);
        }
    }
}
