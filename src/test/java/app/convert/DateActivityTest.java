/*
 * Tests DateActivity. Two tests drive it through field taps and the picker's buttons. The third
 * calls DateChangeListener's a method directly, after setting a field selected by hand each time,
 * to check how negative day and month counts are borrowed.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.example.simplecalculate.tool.DateActivity;

import java.util.GregorianCalendar;

import d.b.a.b.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {
    /**
     * JUnit creates a new instance per test method, so each test gets its own activity.
     */
    private final DateActivity activity = Robolectric.buildActivity(DateActivity.class).setup().get();

    /** Taps a date field, turns the picker's wheels to the date and taps OK. */
    private void pick(TextView field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = activity.picker;
        // Wheel positions are offsets: the year wheel starts at START_YEAR, and the month and day
        // wheels start at 1, hence the subtractions.
        picker.yearWheel.setCurrentItem(year - DatePickerDialog.START_YEAR);
        picker.monthWheel.setCurrentItem(month - 1);
        picker.dayWheel.setCurrentItem(day - 1);
        // button1 and button2 are the framework ids for a dialog's positive and negative buttons,
        // here OK and Cancel.
        picker.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void showsYearsMonthsDaysBetweenPickedDatesInEitherOrder() {
        // Both Calendars start at the same moment, so the screen opens with a zero span.
        assertEquals("0 Y 0 M 0 D", activity.resultView.getText().toString());
        pick(activity.fromDateView, 2023, 1, 1);
        pick(activity.toDateView, 2024, 2, 2);
        assertEquals("2023/1/1", activity.fromDateView.getText().toString());
        assertEquals("2024/2/2", activity.toDateView.getText().toString());
        assertEquals("1 Y 1 M 1 D", activity.resultView.getText().toString());
        pick(activity.fromDateView, 2024, 2, 2);
        pick(activity.toDateView, 2023, 1, 1);
        assertEquals("1 Y 1 M 1 D", activity.resultView.getText().toString());
    }

    @Test
    public void cancelClearsTheSelectedField() {
        // Tapping the to field deselects from and selects to. Cancel then clears to, leaving
        // neither selected.
        activity.toDateView.performClick();
        activity.picker.findViewById(android.R.id.button2).performClick();
        assertFalse(activity.toDateView.isSelected());
        assertFalse(activity.fromDateView.isSelected());
    }

    @Test
    public void negativeDaysBorrowAMonthAndNegativeMonthsAYear() {
        DateChangeListener listener = new DateChangeListener(activity);
        activity.fromDateView.setSelected(true);
        listener.a(new GregorianCalendar(2023, 0, 30).getTime(), null);
        activity.toDateView.setSelected(true);
        listener.a(new GregorianCalendar(2023, 2, 2).getTime(), null);
        // 2 months -28 days: one month is borrowed, 31 - 30 + 2 days.
        assertEquals("0 Y 1 M 3 D", activity.resultView.getText().toString());
        activity.fromDateView.setSelected(true);
        listener.a(new GregorianCalendar(2021, 10, 15).getTime(), null);
        // 2 years -8 months -13 days: a year is borrowed (1 Y 4 M), then a month: 30 - 15 + 2 days.
        assertEquals("1 Y 3 M 17 D", activity.resultView.getText().toString());
        activity.fromDateView.setSelected(true);
        listener.a(new GregorianCalendar(2021, 2, 20).getTime(), null);
        // 2 years 0 months -18 days: the borrowed month takes a year, 31 - 20 + 2 days.
        assertEquals("1 Y 11 M 13 D", activity.resultView.getText().toString());
    }
}
