/*
 * Robolectric tests of the history feature, run against the LitePal table that DataBaseCalculate
 * rows live in. Rows come either from pressing equals on MainActivity or from save, and the tests
 * check five behaviours: HistoryActivity lists them newest first, a tap sends one back to the main
 * screen, a long press copies or deletes it, the clear button empties the table after
 * confirmation, and the main screen's history wheel loads the row it settles on. The last test
 * checks that the table never holds more than 800 rows. Preferences written in setUp must be
 * committed before any activity is built, because the activity reads them while starting.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.b.k.AppHelpers;

import com.contrarywind.view.WheelView;
import com.example.calculate.R;

import app.calc.CalcSettings;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() {
        // These static flags outlive a single test, so each test resets them to start with no
        // history selection carried over.
        CalcSettings.historySelected = false;
        CalcSettings.fromHistory = false;
        // no first-run guide; the keypad page with the blank area (and the history wheel) shows
        RuntimeEnvironment.getApplication().getSharedPreferences("main_parameter", Context.MODE_PRIVATE).edit()
                .putBoolean("guideEnable", true).putInt("pager", 1).putInt("autoHeight", 1).commit();
    }

    /**
     * The time argument joins the date and the time with a newline, the same shape
     * equalsSavesAHistoryRowWithItsTime matches as date, newline, clock time.
     */
    private static void save(String expression, String display, String result) {
        AppHelpers.saveRecord(new DataBaseCalculate(), expression, display, result, AppHelpers.currentDate() + "\n" + AppHelpers.currentTime());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds 1+2 and then 5*6, so a newest-first list puts 5×6 at position 0 and 1+2 at position 1.
     */
    private static HistoryActivity history() {
        save("1+2", "1+2=", "3");
        save("5*6", "5×6=", "30");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Lets the RecyclerView lay out its children; before that, row would find no child views.
        idle();
        return activity;
    }

    private static View row(HistoryActivity activity, int position) {
        // getChildAt counts laid-out child views, not adapter positions, so it matches a position
        // only while every row fits on screen, as both rows do here.
        return ((RecyclerView) activity.findViewById(R.id.history_recyclerView)).getChildAt(position);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void equalsSavesRowsListedNewestFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The keys are 1, +, 2, =, 2, +, 2, =, which saves the rows 1+2= with result 3 and 2+2=
        // with result 4.
        for (int id : new int[]{R.id.button041_1, R.id.button044_a, R.id.button042_2, R.id.button054_q,
                R.id.button042_2, R.id.button044_a, R.id.button042_2, R.id.button054_q}) {
            main.findViewById(id).performClick();
        }
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        assertEquals(2, activity.adapter.getItemCount());
        // Each row shows the display text, a newline and the result, so the newer 2+2 row comes
        // first as "2+2=\n4".
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.history_textView)).getText().toString().startsWith("2+2=\n4"));
        assertTrue(((TextView) row(activity, 1).findViewById(R.id.history_textView)).getText().toString().startsWith("1+2=\n3"));
        assertTrue(((TextView) row(activity, 0).findViewById(R.id.history_time)).getText().toString().contains(":"));
    }

    @Test
    public void tapShowsTheRowOnTheMainScreen() {
        HistoryActivity activity = history();
        // Row 1 is the older 1+2 row; the tap must start MainActivity and finish the history
        // screen.
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // Feeding the started intent to a fresh MainActivity must show the expression without its
        // equals sign and the result separately.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("1+2", text(main, R.id.textView1));
        assertEquals("3", text(main, R.id.textView2));
    }

    @Test
    public void longPressCopiesOrDeletesTheRow() {
        HistoryActivity activity = history();
        // Row 0 is the newer 5×6 row; the second dialog button copies the display and the result
        // joined with no separator.
        row(activity, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_dialog_select2_Btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5×6=30", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(activity, 0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first dialog button deletes the row from both the table and the adapter and
        // dismisses the dialog, leaving only 1+2.
        dialog.findViewById(R.id.history_dialog_select1_Btn).performClick();
        assertTrue(!dialog.isShowing());
        List<DataBaseCalculate> rows = LitePal.findAll(DataBaseCalculate.class);
        assertEquals(1, rows.size());
        assertEquals("1+2=", rows.get(0).getCalculateDisplay());
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void clearButtonDeletesAllRowsOnlyAfterConfirm() {
        HistoryActivity activity = history();
        activity.findViewById(R.id.button_emptyFab).performClick();
        // Cancelling the prompt must leave both rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.about_dialog_prompt_cancel_Btn).performClick();
        assertEquals(2, LitePal.findAll(DataBaseCalculate.class).size());

        activity.findViewById(R.id.button_emptyFab).performClick();
        // Confirming deletes every row and empties the adapter too.
        ShadowDialog.getLatestDialog().findViewById(R.id.about_dialog_prompt_enter_Btn).performClick();
        assertEquals(0, LitePal.findAll(DataBaseCalculate.class).size());
        assertEquals(0, activity.adapter.getItemCount());
    }

    @Test
    public void wheelLoadsTheEntryItSettlesOn() throws InterruptedException {
        // Rows are saved before MainActivity is built, so the wheel has them when it first loads.
        save("1+2", "1+2=", "3");
        save("5*6", "5×6=", "30");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // a resume reloads the wheel after showHistoryItem has sized the blank area it sits in
        controller.pause().resume();
        MainActivity main = controller.get();
        WheelView wheel = main.findViewById(R.id.wheelview_history);
        assertEquals(2, wheel.getItemsCount());
        // The current item is index 1, the newest of the two rows.
        assertEquals(1, wheel.getCurrentItem());
        // a short fling down (a 20 px drag): the fling carries the older row to the centre
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events run DOWN at y 10, MOVE at 20, MOVE at 30 and UP at 30, 10 ms apart, which
            // makes a fast 20 px pull downward.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 10, 10 + 10 * Math.min(i, 2), 0));
        }
        // Polls for up to 300 rounds; each sleeps 10 ms of real time so work off the main thread
        // can progress, and advances the looper 100 ms, stopping once the result reads 3.
        for (int i = 0; i < 300 && !"3".equals(text(main, R.id.textView2)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Index 0 is the older 1+2 row, which must now fill both text views.
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("1+2", text(main, R.id.textView1));
        assertEquals("3", text(main, R.id.textView2));
    }

    @Test
    public void historyKeepsAtMost800Rows() {
        // One transaction makes the 800 inserts commit together, filling the table exactly to its
        // limit.
        LitePal.getDatabase().beginTransaction();
        for (int i = 0; i < 800; i++) {
            save(i + "+0", i + "+0=", String.valueOf(i));
        }
        LitePal.getDatabase().setTransactionSuccessful();
        LitePal.getDatabase().endTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pressing 1 + 2 = adds an 801st row.
        for (int id : new int[]{R.id.button041_1, R.id.button044_a, R.id.button042_2, R.id.button054_q}) {
            main.findViewById(id).performClick();
        }
        List<DataBaseCalculate> rows = LitePal.findAll(DataBaseCalculate.class);
        assertEquals(800, rows.size());
        // The oldest row 0+0= is dropped, so 1+0= comes first and the new 1+2= row is last at
        // index 799.
        assertEquals("1+0=", rows.get(0).getCalculateDisplay());
        assertEquals("1+2=", rows.get(799).getCalculateDisplay());
        // historyIndex follows the row count and stays at 800 after the trim.
        assertEquals(800, main.historyIndex);
    }
}
