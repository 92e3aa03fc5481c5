/*
 * Robolectric tests that click through the settings screen and the unit converters, then check
 * that the choices change what the calculator does and come back after a simulated restart. State
 * passes between activities through the static CalcSettings fields and saved data. forgetSettings
 * therefore resets those fields to first-start values, so that only stored data can bring a choice
 * back. Every move to another screen goes through follow, which takes the next intent the previous
 * activity started and builds that activity from it, so each follow must come right after the
 * click that starts the activity. Before each test guideEnable is written and AppCompat's delegate
 * list is emptied; after it, night mode goes back to following the system.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.calc.CalcSettings;
import app.prefs.SettingsWriter;
import com.contrarywind.view.WheelView;
import com.example.calculate.R;
import com.example.simplecalculate.setting.SettingsActivity;
import com.example.simplecalculate.tool.ConvertActivity;
import com.example.simplecalculate.tool.DataSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void guideSeen() throws ReflectiveOperationException {
        // commit() writes synchronously, so the flag is already stored when the test's first
        // activity is created; apply() would only schedule the write.
        RuntimeEnvironment.getApplication().getSharedPreferences("main_parameter", Context.MODE_PRIVATE)
                .edit().putBoolean("guideEnable", true).commit();
        // A night-mode change recreates every live AppCompat activity; earlier tests leave theirs
        // alive, and a recreated MainActivity would read this test's preferences back.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, hence setAccessible and get(null). If AppCompat renames
        // it, getDeclaredField throws NoSuchFieldException and every test fails in setup.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void systemTheme() {
        // The default night mode is process-wide static state, and the first test leaves it at
        // MODE_NIGHT_YES; without this reset, later tests would start their activities dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * This overload idles the main looper after every single click, so whatever one click posts (a
     * dialog, a started activity) has happened before the next id is looked up.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Unlike the Activity overload, this one performs all clicks back to back on the page view and
     * idles the looper only once at the end, so posted work from earlier keys runs after the last
     * key.
     */
    private static void click(View page, int... ids) {
        for (int id : ids) {
            page.findViewById(id).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        // The cast means the id must name a TextView or subclass; the settings spinner ids are
        // read this way too, so their views show the chosen label as text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the spinner's list and taps the item at position. */
    private static void pick(ActivityController<SettingsActivity> settings, int spinnerId, int position) {
        click(settings.get(), spinnerId);
        // getLatestAlertDialog returns the most recently shown dialog, so this relies on the
        // spinner click above having shown a new one; position is zero-based in that dialog's item
        // list.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each started activity can be
     * followed once. A null intent fails here with a NullPointerException, and a wrong class fails
     * the assertion. Building from the same intent keeps its extras and flags, and setup() runs
     * create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A process restart: the in-memory settings hold first-start values, not the saved ones. */
    private static void forgetSettings() {
        // Every value here differs from what the tests save (deg false, scale 5, voice on,
        // themeMode 1, length units 2 and 8), so a passing assertion can only come from reading
        // storage.
        CalcSettings.deg = true;
        CalcSettings.scale = 11;
        CalcSettings.voiceEnabled = false;
        CalcSettings.themeMode = 2;
        CalcSettings.lengthIndexLeft = 6;
        CalcSettings.lengthIndexRight = 5;
    }

    @Test
    public void settingsScreenChoicesReachTheCalculator() {
        // Every MediaPlayer shadow the app creates is recorded here, so a non-empty list at the
        // end shows that a key press made a sound.
        List<ShadowMediaPlayer> touchSounds = Collections.synchronizedList(new ArrayList<>());
        // Each data source is described as a 10 ms clip with no preparation delay
        // (MediaInfo(duration, preparationDelay)), so the shadow player accepts any sound the app
        // loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> touchSounds.add(shadow));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.button_setting);
        main.pause().stop().destroy(); // the settings intent clears the task
        ActivityController<SettingsActivity> settings = follow(main.get(), SettingsActivity.class);
        // The spinner is opened and item 1 is tapped; the label check right after shows that the
        // choice was applied on the screen itself.
        pick(settings, R.id.setting_trigonometric_sp, 1);
        assertEquals("弧度制", text(settings.get(), R.id.setting_trigonometric_sp));
        pick(settings, R.id.setting_scale_sp, 1);
        // A single click toggles the switch from its starting state; the sound check at the end
        // shows that it ended up on.
        click(settings.get(), R.id.setting_voice_sw);
        pick(settings, R.id.setting_theme_sp, 1);
        // Picking theme item 1 switches the global night mode at once, before the screen is left;
        // the restart test pairs this with a saved themeMode of 1.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        click(settings.get(), R.id.setting_back_Btn);
        // The back button both finishes the settings screen and starts MainActivity, which follow
        // checks next.
        assertTrue(settings.get().isFinishing());

        MainActivity calc = follow(settings.get(), MainActivity.class).get();
        // viewList.get(2) is the page view holding these keys. The expected 0.84147 is sin of 1
        // radian (0.8414709…) cut to five places: in degrees the result would be 0.01745. It
        // therefore proves both the radian choice and the scale item 1 choice reached the
        // calculator.
        click(calc.viewList.get(2), R.id.button214_sin, R.id.button141_1, R.id.button154_q);
        assertEquals("0.84147", text(calc, R.id.textView2));
        assertFalse(touchSounds.isEmpty()); // voice on
    }

    @Test
    public void restartReadsTheSavedSettingsBack() {
        CalcSettings.deg = false;
        CalcSettings.scale = 5;
        CalcSettings.voiceEnabled = true;
        CalcSettings.themeMode = 1;
        // This stores the static values set just above; the 0 and 1 arguments are passed through
        // as given.
        SettingsWriter.SettingsHolder.INSTANCE.saveSettings(RuntimeEnvironment.getApplication(), 0, 1);
        // Overwriting every field right after saving means the new MainActivity can only show
        // these choices by loading them.
        forgetSettings();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity applies the stored themeMode 1 as MODE_NIGHT_YES during its own start,
        // although forgetSettings left themeMode at 2.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        click(main, R.id.button_setting);
        SettingsActivity settings = follow(main, SettingsActivity.class).get();
        assertEquals("弧度制", text(settings, R.id.setting_trigonometric_sp));
        assertEquals("5位", text(settings, R.id.setting_scale_sp));
        assertEquals("深色模式", text(settings, R.id.setting_theme_sp));
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_voice_sw)).isChecked());
    }

    /** Opens a converter page from the calculator's top menu; the calculator stops meanwhile. */
    private static ActivityController<ConvertActivity> openPage(ActivityController<MainActivity> main, int menuId) {
        click(main.get(), menuId);
        // The calculator is only paused and stopped, not destroyed, so calculateAndLeave can later
        // restart the same instance.
        main.pause().stop();
        return follow(main.get(), ConvertActivity.class);
    }

    /** Picks the left and right units in DataSelectDialog and comes back to the converter. */
    private static void pickUnits(ActivityController<ConvertActivity> convert, int unitButtonId, int left, int right) {
        click(convert.get(), unitButtonId);
        DataSelectDialog dialog = follow(convert.get(), DataSelectDialog.class).get();
        // the wheels tell their listener the centre item once a scroll settles
        ((WheelView) dialog.findViewById(R.id.wheelview1)).onItemSelectedListener.onItemSelected(left);
        ((WheelView) dialog.findViewById(R.id.wheelview2)).onItemSelectedListener.onItemSelected(right);
        // button_ok_data must finish the dialog activity; the assertion below checks that it did.
        click(dialog, R.id.button_ok_data);
        assertTrue(dialog.isFinishing());
        // Pausing and resuming the converter replays its return to the foreground, so its onResume
        // reads the units chosen in the dialog.
        convert.pause().resume();
    }

    /** Back on the calculator: 1+2= is saved as history row 1, and leaving saves that position. */
    private static void calculateAndLeave(ActivityController<ConvertActivity> convert, ActivityController<MainActivity> main) {
        // The converter is destroyed before the calculator restarts, so only one of them is in the
        // foreground.
        convert.pause().stop().destroy();
        main.restart().resume();
        // On page 1 the keys button041_1, button044_a, button042_2 and button054_q give one
        // finished calculation. Stopping the calculator afterwards stores the history position,
        // which must then be 1.
        click(main.get().viewList.get(1), R.id.button041_1, R.id.button044_a, R.id.button042_2, R.id.button054_q);
        main.pause().stop();
        assertEquals(1, CalcSettings.historyIndex);
    }

    @Test
    public void lengthUnitPairSurvivesTheHistoryPositionSave() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ConvertActivity> convert = openPage(main, R.id.button_length);
        // Wheel indexes 2 and 8 show as Millimeter and Foot, which the next two assertions check
        // before anything is saved.
        pickUnits(convert, R.id.convert_length_left, 2, 8);
        assertEquals(convert.get().getString(R.string.Millimeter), text(convert.get(), R.id.convert_length_left));
        assertEquals(convert.get().getString(R.string.Foot), text(convert.get(), R.id.convert_length_right));
        calculateAndLeave(convert, main);
        // The old calculator is destroyed before a fresh one is built, so the fresh one starts
        // from stored state alone.
        main.destroy();

        // After this, lengthIndexLeft and lengthIndexRight are 6 and 5. Seeing Millimeter and Foot
        // again therefore proves that the pair 2 and 8 was stored and was not overwritten by the
        // history position 1 saved on leaving.
        forgetSettings();
        ConvertActivity again = openPage(Robolectric.buildActivity(MainActivity.class).setup(), R.id.button_length).get();
        assertEquals(again.getString(R.string.Millimeter), text(again, R.id.convert_length_left));
        assertEquals(again.getString(R.string.Foot), text(again, R.id.convert_length_right));
    }

    @Test
    public void weightLeftUnitIsNotTheHistoryPosition() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ConvertActivity> convert = openPage(main, R.id.button_weight);
        // The left weight index 3 differs from the history position 1 saved next, so a left unit
        // of weight_mg afterwards shows the two values stay apart.
        pickUnits(convert, R.id.convert_weight_left, 3, 5);
        calculateAndLeave(convert, main);

        // No forgetSettings here: the same calculator instance is restarted and the converter
        // reopened, so the units come from whatever state the app kept in this process.
        ConvertActivity again = openPage(main.restart().resume(), R.id.button_weight).get();
        assertEquals(again.getString(R.string.weight_mg), text(again, R.id.convert_weight_left));
        assertEquals(again.getString(R.string.weight_lb), text(again, R.id.convert_weight_right));
    }
}
