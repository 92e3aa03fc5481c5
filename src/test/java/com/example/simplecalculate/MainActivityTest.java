/*
 * Drives MainActivity's three keypad pages in Robolectric and checks the expression line
 * (textView1) and the result line (textView2) after each sequence of key presses. The start helper
 * commits preferences and then builds the activity. The view helper looks a key up in every pager
 * page before the window, and click presses keys in order and then drains the main looper so that
 * posted updates land before anything is read. The tests cover arithmetic precedence, percent,
 * backspace, trigonometry with the inverse toggle and radians, factorial, radix conversion, the
 * bit page, Chinese capital amounts, copying, saving history, menu navigation, the launcher
 * shortcut, the first-run guide, the touch sound and spoken keys.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.calc.CalcSettings;
import com.example.calculate.R;
import com.example.simplecalculate.setting.SettingsActivity;
import com.example.simplecalculate.tool.ConvertActivity;
import com.example.simplecalculate.tool.DateActivity;
import com.example.simplecalculate.tool.GuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity under test; set by start, and replaced by tests that relaunch the screen.
     */
    private MainActivity a;

    @Before
    public void resetStatics() {
        // Not read back from the preferences by onCreate, so a test that sets them would leak.
        CalcSettings.programmerMode = false;
        CalcSettings.historySelected = false;
        CalcSettings.fromHistory = false;
    }

    /** Starts the screen with the first-run guide already seen, plus any boolean preferences. */
    private MainActivity start(String... trueKeys) {
        // guideEnable set to true marks the guide as seen; without it the first start opens
        // GuideActivity, as guideShowsOnFirstStartOnly checks.
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("main_parameter", Context.MODE_PRIVATE).edit().putBoolean("guideEnable", true);
        for (String key : trueKeys) {
            e.putBoolean(key, true);
        }
        // commit writes synchronously, so the values are stored before the activity below is built
        // and reads them.
        e.commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return a;
    }

    /** A key on any of the three keypad pages, or a view of the screen. */
    private View view(int id) {
        // Searches each page's view tree in viewList and returns the first match, so a key on any
        // page is found; the activity window is searched only after that.
        for (View page : a.viewList) {
            View v = page.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return a.findViewById(id);
    }

    private void click(int... ids) {
        for (int id : ids) {
            view(id).performClick();
        }
        // Drains the main looper once after all presses, so the text views are up to date before
        // they are read.
        ShadowLooper.idleMainLooper();
    }

    private String expression() {
        return ((TextView) a.findViewById(R.id.textView1)).getText().toString();
    }

    private String result() {
        return ((TextView) a.findViewById(R.id.textView2)).getText().toString();
    }

    @Test
    public void basicKeypadShowsExpressionAndResult() {
        start();
        assertEquals(3, a.viewPager.getChildCount()); // the three keypad pages are shown
        // Typing 12+3×4= must give 24, not 60, so multiplication binds before addition.
        click(R.id.button041_1, R.id.button042_2, R.id.button044_a, R.id.button043_3, R.id.button024_m,
                R.id.button031_4, R.id.button054_q);
        assertEquals("12+3×4=", expression());
        assertEquals("24", result());
    }

    @Test
    public void percentThenTimesTwo() {
        start();
        // 50% becomes 0.5, and 0.5×2 gives 1.
        click(R.id.button032_5, R.id.button051_0, R.id.button013_p, R.id.button024_m, R.id.button042_2,
                R.id.button054_q);
        assertEquals("50%×2=", expression());
        assertEquals("1", result());
    }

    @Test
    public void backspaceRemovesOneAndLongPressClears() {
        start();
        // Backspace removes the 3, leaving "12+", whose result still shows 12.
        click(R.id.button041_1, R.id.button042_2, R.id.button044_a, R.id.button043_3, R.id.button053_c);
        assertEquals("12+", expression());
        assertEquals("12", result());
        // A long press on backspace clears both the expression and the result.
        view(R.id.button053_c).performLongClick();
        assertEquals("", expression());
        assertEquals("", result());
    }

    @Test
    public void sineInDegreesInverseToggleAndRadians() {
        start();
        // Page-two keys give sin 30 = 0.5 in degrees.
        click(R.id.button214_sin, R.id.button143_3, R.id.button151_0, R.id.button154_q);
        assertEquals("0.5", result());
        // A long press on the sin key switches it to its inverse, which the key's new label shows.
        view(R.id.button214_sin).performLongClick();
        assertEquals(a.getString(R.string.arcsin), ((TextView) view(R.id.button214_sin)).getText().toString());
        click(R.id.button214_sin, R.id.button141_1, R.id.button154_q);
        assertEquals("asin(1)=", expression());
        assertEquals("90", result());
        // Tapping the Deg hint switches it to Rad; the key stays on arcsin, so asin(1) becomes π/2
        // = 1.57079632679.
        click(R.id.textViewHint1); // the Deg hint switches to radians
        assertEquals("Rad", ((TextView) a.findViewById(R.id.textViewHint1)).getText().toString());
        click(R.id.button214_sin, R.id.button141_1, R.id.button154_q);
        assertEquals("1.57079632679", result());
    }

    @Test
    public void inversePowerKeyIsFactorial() {
        start();
        // The keys type -10, the power key and 400; the value overflows and shows as -∞.
        click(R.id.button134_s, R.id.button141_1, R.id.button151_0, R.id.button224_xy, R.id.button131_4,
                R.id.button151_0, R.id.button151_0, R.id.button154_q);
        assertEquals("-∞", result());
        // A long press turns the power key into factorial, so 5 followed by that key gives 5! =
        // 120.
        view(R.id.button224_xy).performLongClick();
        click(R.id.button132_5, R.id.button224_xy, R.id.button154_q);
        assertEquals("5!=", expression());
        assertEquals("120", result());
    }

    @Test
    public void radixKeysConvertTheValue() {
        start();
        // 3 shown in binary is padded to four digits as 0011.
        click(R.id.button343_3, R.id.button344_bin);
        assertEquals("0011", result());
        // After switching back to decimal, 255 in hex shows as 00FF.
        click(R.id.button354_dec, R.id.button342_2, R.id.button332_5, R.id.button332_5, R.id.button324_hex);
        assertEquals("00FF", result());
    }

    @Test
    public void bitMenuOpensBinaryPageWhereAndWorks() {
        start();
        // The bit menu starts MainActivity again; the new instance opens on page 1 in binary mode,
        // with the AND key labelled AND.
        click(R.id.top_menu_bit_Btn);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(1, a.viewPager.getCurrentItem());
        assertTrue(a.binButton.isSelected());
        assertEquals("AND", a.andButton.getText().toString());
        // 6 AND 3 gives 2 (110 & 011 = 010).
        click(R.id.button033_6, R.id.button044_a, R.id.button043_3, R.id.button054_q);
        assertEquals("2", result());
        // after AC, -101 AND NOT 11 (numbers are taken as typed), then OR pressed after XOR replaces it
        click(R.id.button011_ac, R.id.button052_d, R.id.button041_1, R.id.button051_0, R.id.button041_1, R.id.button044_a,
                R.id.button012_b, R.id.button041_1, R.id.button041_1, R.id.button054_q);
        // -101 AND NOT 11 is -101 & -12, which gives -112 in two's complement.
        assertEquals("-112", result());
        click(R.id.button041_1, R.id.button051_0, R.id.button041_1, R.id.button024_m, R.id.button034_s,
                R.id.button041_1, R.id.button041_1, R.id.button054_q);
        // On this page the × position is XOR and the second key replaces it with OR, so 101 OR 11
        // gives 111.
        assertEquals("111", result());
    }

    @Test
    public void amountKeyWritesChineseCapitals() {
        start();
        // 123.45 followed by the big key turns the amount into Chinese capital numerals for yuan,
        // jiao and fen.
        click(R.id.button341_1, R.id.button342_2, R.id.button343_3, R.id.button352_d, R.id.button331_4,
                R.id.button332_5, R.id.button314_big);
        assertEquals("壹佰贰拾叁元肆角伍分", result());
    }

    @Test
    public void longPressOnResultCopiesWithoutCommas() {
        start();
        click(R.id.button041_1, R.id.button042_2, R.id.button043_3, R.id.button031_4, R.id.button044_a,
                R.id.button041_1, R.id.button054_q);
        // 1234+1 gives 1235, shown with a grouping comma.
        assertEquals("1,235", result());
        // A long press on the result copies the digits without the separator.
        view(R.id.textView2).performLongClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1235", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void equalsSavesAHistoryRowWithItsTime() {
        start();
        // Two sums are saved, 1+2 and then 3+3; findAll returns them in insertion order, so index
        // 1 holds the later one.
        click(R.id.button041_1, R.id.button044_a, R.id.button042_2, R.id.button054_q,
                R.id.button043_3, R.id.button044_a, R.id.button043_3, R.id.button054_q);
        List<DataBaseCalculate> rows = LitePal.findAll(DataBaseCalculate.class);
        assertEquals(2, rows.size());
        assertEquals("3+3=", rows.get(1).getCalculateDisplay());
        assertEquals("6", rows.get(1).getCalculateResult());
        assertTrue(rows.get(1).getCalculateTime().matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        // historyIndex matches the number of saved rows.
        assertEquals(2, a.historyIndex);
    }

    @Test
    public void topMenuOpensEachScreen() {
        start();
        click(R.id.button041_1, R.id.button054_q); // one history row, so history opens
        int[] ids = {R.id.button_home, R.id.button_history, R.id.button_date, R.id.button_about, R.id.button_setting,
                R.id.button_area, R.id.button_speed, R.id.button_temp, R.id.button_length, R.id.button_memory,
                R.id.button_power, R.id.button_volume, R.id.button_money, R.id.button_time, R.id.button_weight};
        Class<?>[] screens = {MainActivity.class, HistoryActivity.class, DateActivity.class, AboutActivity.class,
                SettingsActivity.class};
        // getNextStartedActivity consumes each started intent, so every round sees only what its
        // own click started; the activity a stays the same throughout.
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            Intent next = shadowOf(a).getNextStartedActivity();
            // The first five ids open their own screens; every later id opens ConvertActivity.
            Class<?> screen = i < screens.length ? screens[i] : ConvertActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            if (screen == ConvertActivity.class) {
                // Each converter id sets convertMode to its offset after the five screens, so
                // button_area gives 0 and button_weight gives 9.
                assertEquals(i - screens.length, CalcSettings.convertMode);
            }
        }
    }

    @Test
    public void scientificShortcutOpensItsPageOnce() {
        start();
        // The shortcut asks for page 2 through the startPager extra.
        Intent shortcut = new Intent(a, MainActivity.class).setAction("LOCATION_SHORTCUT1").putExtra("startPager", 2);
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        assertEquals(2, c.get().viewPager.getCurrentItem());
        c.get().viewPager.setCurrentItem(0);
        // After the user moves to page 0, stopping and restarting the activity must keep page 0,
        // so the shortcut's page applies only once.
        c.pause().stop().restart().start().resume(); // back from another screen
        assertEquals(0, c.get().viewPager.getCurrentItem());
    }

    @Test
    public void guideShowsOnFirstStartOnly() {
        // No preferences are written here, so the first start must open the guide.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        g.findViewById(R.id.button_guide_close).performClick();
        assertTrue(g.isFinishing());
        // Closing the guide must record that it was seen, because the second MainActivity starts
        // nothing.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void voiceSettingPlaysTouchSound() {
        // Every player reports a 10 ms duration, so idling 20 ms below lets playback complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer created, so the test can count the players and
        // check their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start("voice");
        click(R.id.button344_bin);
        // With voice on, one key press creates exactly one player for touch_effect and starts it.
        assertEquals(1, players.size());
        assertEquals(R.raw.touch_effect, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // released once played
    }

    @Test
    @Config(qualifiers = "zh")
    public void voiceSpeaksKeysInChinese() throws InterruptedException {
        // The zh qualifier runs the app in Chinese, so pressing 6 must speak its Chinese numeral.
        start("voice");
        click(R.id.button033_6);
        ShadowTextToSpeech tts = shadowOf(a.textToSpeech);
        // Speech is polled for up to 100 × 20 ms = 2 s of real time, since nothing is spoken until
        // the text-to-speech engine is ready.
        for (int i = 0; i < 100 && tts.getLastSpokenText() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("六", tts.getLastSpokenText());
    }
}
