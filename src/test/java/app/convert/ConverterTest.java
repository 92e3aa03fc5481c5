/*
 * Drives ConvertActivity through its views. Each test sets the CalcSettings unit indexes and
 * convertMode, then builds the activity. The helpers find views by resource name, tap keypad
 * buttons and read the left and right value fields. The unit dialog is driven by building
 * DataSelectDialog from the intent the page recorded. Direct calls to the fragments' conversion
 * methods check the ratio tables and the 0000 and err results without any UI.
 */
package app.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.calc.CalcSettings;
import app.prefs.SettingsWriter;
import com.contrarywind.view.WheelView;
import com.example.calculate.R;
import com.example.simplecalculate.tool.ConvertActivity;
import com.example.simplecalculate.tool.DataSelectDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubHttpsServer;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {
    private ActivityController<ConvertActivity> controller;

    /** Opens ConvertActivity on a page, as the top menu does by setting convertMode. */
    private ConvertActivity open(int page) {
        CalcSettings.convertMode = page;
        controller = Robolectric.buildActivity(ConvertActivity.class).setup();
        // Runs the main-looper tasks queued during setup, so assertions see the pages after that
        // work has run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private int id(String name) {
        // Ids are looked up by name so tests can build names like text_area_left from the page
        // name. An unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.example.calculate");
    }

    private String text(String name) {
        return ((TextView) controller.get().findViewById(id(name))).getText().toString();
    }

    private void click(String name) {
        controller.get().findViewById(id(name)).performClick();
    }

    /** Types keys on the page's keypad ("-" is the temperature sign key). */
    private void type(String page, String keys) {
        for (char c : keys.toCharArray()) {
            // Each character becomes a button id: typing 40- on temp taps button_temp_4,
            // button_temp_0 and button_temp_sub.
            click("button_" + page + "_" + (c == '-' ? "sub" : String.valueOf(c)));
        }
    }

    /** Input on the left converted to the right, input on the right converted back, then the swap. */
    private void convertsBothWays(int page, String name, String left, String toRight, String right, String toLeft, String swapped) {
        open(page);
        type(name, left);
        assertEquals(toRight, text("text_" + name + "_right"));
        // Tapping the right value field makes it the one the keys edit, and the left is then
        // computed from it.
        click("text_" + name + "_right");
        type(name, right);
        assertEquals(toLeft, text("text_" + name + "_left"));
        // Read before the swap so the label can be found on the other side afterwards.
        String leftUnit = text("convert_" + name + "_left");
        click("button_convert_" + name);
        assertEquals(leftUnit, text("convert_" + name + "_right"));
        // After the swap the number typed on the right stays there but is read in the former left
        // unit. In the temperature case, 212 becomes °C and the left shows 212 × 1.8 + 32 = 413.6
        // °F.
        assertEquals(swapped, text("text_" + name + "_left"));
    }

    @Test
    public void areaConvertsKm2ToM2AndBack() {
        CalcSettings.areaIndexLeft = 6;   // km²
        CalcSettings.areaIndexRight = 3;  // m²
        convertsBothWays(0, "area", "1", "1,000,000", "1000000", "1", "1,000,000,000,000");
    }

    @Test
    public void speedConvertsBothWaysAndAfterSwap() {
        CalcSettings.speedIndexLeft = 1;    // km/s
        CalcSettings.speedIndexRight = 0;      // m/s
        convertsBothWays(1, "speed", "3", "3,000", "500", "0.5", "500,000");
    }

    @Test
    public void temperatureConvertsBothWaysNegativeAndAfterSwap() {
        CalcSettings.tempIndexLeft = 0;      // °C
        CalcSettings.tempIndexRight = 1; // °F
        convertsBothWays(2, "temp", "0", "32", "212", "100", "413.6");
        click("text_temp_left");
        // The sign key comes after the digits, and -40 is where °C and °F agree.
        type("temp", "40-");
        assertEquals("-40", text("text_temp_left"));
        assertEquals("-40", text("text_temp_right"));
        click("text_temp_left");
        // After the swap °F is on the left: (100000 − 32) × 5/9 ≈ 55,537.78 °C, so the right value
        // needs thousands grouping.
        type("temp", "100000");
        String right = text("text_temp_right");
        controller.pause().resume(); // back from the unit picker: refreshUnits groups by three too
        assertEquals(right, text("text_temp_right"));
        assertTrue(right, right.startsWith("55,537."));
    }

    @Test
    public void lengthConvertsBothWaysAndAfterSwap() {
        CalcSettings.lengthIndexLeft = 9; // mile
        CalcSettings.lengthIndexRight = 5;  // m
        // 1 mile is 1,609.344 m, so 2 miles is 3,218.688 m. 1000 m is 0.621371192237… miles,
        // rounded to 11 decimals.
        convertsBothWays(3, "length", "2", "3,218.688", "1000", "0.62137119224", "1,609,344");
    }

    @Test
    public void memoryConvertsBothWaysAndAfterSwap() {
        CalcSettings.memoryLeft = 4;  // KB
        CalcSettings.memoryRight = 1; // Byte
        // 1024 bytes to the KB: 2 KB is 2,048 bytes, 512 bytes is 0.5 KB, and after the swap 512
        // KB is 524,288 bytes.
        convertsBothWays(4, "memory", "2", "2,048", "512", "0.5", "524,288");
    }

    @Test
    public void powerConvertsBothWaysAndAfterSwap() {
        CalcSettings.powerIndexLeft = 1;  // kW
        CalcSettings.powerIndexRight = 0;  // W
        convertsBothWays(5, "power", "2", "2,000", "250", "0.25", "250,000");
    }

    @Test
    public void volumeConvertsBothWaysAndAfterSwap() {
        CalcSettings.volumeIndexLeft = 3; // m³
        CalcSettings.volumeIndexRight = 11;    // l
        convertsBothWays(6, "volume", "2", "2,000", "500", "0.5", "500,000");
    }

    @Test
    public void timeConvertsBothWaysAndAfterSwap() {
        CalcSettings.timeIndexLeft = 4;     // hour
        CalcSettings.timeIndexRight = 5; // minute
        convertsBothWays(8, "time", "2", "120", "90", "1.5", "5,400");
    }

    @Test
    public void weightConvertsBothWaysAndAfterSwap() {
        CalcSettings.weightIndexLeft = 8; // jin
        CalcSettings.weightIndexRight = 10;      // liang
        convertsBothWays(9, "weight", "3", "30", "5", "0.5", "50");
    }

    @Test
    public void unitPickedInDialogShowsOnPageAndSurvivesHistorySave() {
        CalcSettings.weightIndexLeft = 1;
        CalcSettings.weightIndexRight = 2;
        ConvertActivity activity = open(9);
        pick("convert_weight_left", 6, 7, R.id.button_cancer_data);
        // Cancel leaves both stored indexes as they were. OK on the right unit button then applies
        // both wheels, 6 on the left and 7 on the right.
        assertEquals(1, CalcSettings.weightIndexLeft);
        assertEquals(2, CalcSettings.weightIndexRight);
        pick("convert_weight_right", 6, 7, R.id.button_ok_data);
        // The calculator saves its history position when it stops.
        CalcSettings.historyIndex = 3;
        // Saving settings with the history index must not overwrite the units picked in the
        // dialog, which the resume then shows.
        SettingsWriter.SettingsHolder.INSTANCE.saveSettings(activity, CalcSettings.historyIndex, 0);
        controller.pause().resume();
        WeightConverterFragment page = (WeightConverterFragment) activity.getSupportFragmentManager().findFragmentByTag("f9");
        assertEquals(page.unitNames.get(6), text("convert_weight_left"));
        assertEquals(page.unitNames.get(7), text("convert_weight_right"));
        assertEquals("141.7476155", text("text_weight_right"));   // 1 oz in carats
    }

    /** Taps a unit button, turns the dialog's two wheels and taps a button. */
    private void pick(String unitButton, int left, int right, int button) {
        click(unitButton);
        // The unit button only records an intent for DataSelectDialog, so the test builds that
        // activity from the intent itself.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        DataSelectDialog dialog = Robolectric.buildActivity(DataSelectDialog.class, intent).setup().get();
        WheelView leftWheel = dialog.findViewById(R.id.wheelview1);
        WheelView rightWheel = dialog.findViewById(R.id.wheelview2);
        leftWheel.setCurrentItem(left);
        // The listener is called directly with the wheel's new position, as a settled scroll would
        // report it.
        leftWheel.onItemSelectedListener.onItemSelected(leftWheel.getCurrentItem());
        rightWheel.setCurrentItem(right);
        rightWheel.onItemSelectedListener.onItemSelected(rightWheel.getCurrentItem());
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void currencyConvertsWithBuiltInTableOffline() {
        CalcSettings.moneyIndexLeft = 1;  // USD
        CalcSettings.moneyIndexRight = 0; // CNY
        open(7);
        // 6.9686 is the displayed rate. 2,000,000 USD gives 13,937,282.23, not 6.9686 × 2,000,000
        // = 13,937,200, so the table's rate carries more digits than are shown.
        assertEquals("6.9686", text("text_money_right"));
        click("text_money_right");
        type("money", "700");
        assertEquals("100.45", text("text_money_left"));
        click("text_money_left");
        type("money", "2000000");
        assertEquals("13,937,282.23", text("text_money_right"));
    }

    @Test
    public void currencyConvertsWithRatesFetchedFromServer() throws Exception {
        // surefire's argLine points the rate server's name at this machine (jdk.net.hosts.file) and
        // trusts the stand-in's certificate (javax.net.ssl.trustStore).
        StubHttpsServer server = StubHttpsServer.start(443, new File("src/test/resources/rates"));
        try {
            CalcSettings.moneyIndexLeft = 2;  // EUR
            CalcSettings.moneyIndexRight = 0; // CNY
            open(7);
            android.content.SharedPreferences cache = RuntimeEnvironment.getApplication()
                    .getSharedPreferences("unitData", Context.MODE_PRIVATE);
            // Polls up to 200 times at 25 ms, about five seconds, until the fetched rates appear
            // in the unitData preferences. The main looper is idled each round so its callbacks
            // can run.
            for (int i = 0; i < 200 && cache.getString("unit", "").isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The download is cached and used from the next refresh on.
            controller.pause().resume();
            assertEquals("16.0", text("text_money_right"));
        } finally {
            server.close();
        }
    }

    @Test
    public void pageScrolledOutAndBackStartsAfresh() {
        ConvertActivity activity = open(0);
        type("area", "5");
        for (int page : new int[]{1, 2, 3, 4, 5, 4, 3, 2, 1, 0}) { // far enough for page 0 to be dropped
            activity.viewPager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dropped page is recreated with its default value of 1, and the next keys replace
        // that value rather than append to it.
        assertEquals("1", text("text_area_left"));
        type("area", "3");
        assertEquals("3", text("text_area_left"));
    }

    @Test
    public void ratioTablesMatchUnitLists() {
        // Each call converts between two units by index and checks that each index names the unit
        // in the comment. For example, 1 mu is 10000/15 ≈ 666.67 m², shown to 8 decimals.
        assertEquals("0.01", new ConvertFragment().convertValue("1", 5, 6, true));              // ha -> km²
        assertEquals("666.66666667", new ConvertFragment().convertValue("1", 11, 3, true));     // mu -> m²
        assertEquals("0.44704", new SpeedConvertFragment().convertValue("1", 4, 0, true));      // mph -> m/s
        // 212 °F is 100 °C, which is 373.15 K. 80 °Ré is 100 °C, since one Réaumur degree is 1.25
        // °C.
        assertEquals("373.15", new TemperatureFragment().convertText("212", 1, 2, true));      // °F -> K
        assertEquals("100", new TemperatureFragment().convertText("80", 3, 0, true));          // °Ré -> °C
        assertEquals("1.852", new LengthFragment().convertValue("1", 10, 6, true));            // nmi -> km
        assertEquals("1024", new MemoryFragment().convertValue("1", 6, 5, true));              // GB -> MB
        assertEquals("745.699872", new PowerConvertFragment().convertValue("1", 2, 0, true));  // hp -> W
        assertEquals("28.3168466", new VolumeConverterFragment().convertValue("1", 4, 11, true)); // ft³ -> l
        assertEquals("7", new TimeFragment().convertText("1", 2, 3, true));                    // week -> day
        assertEquals("453.59237", new WeightConverterFragment().convertValue("1", 5, 2, true)); // lb -> g
    }

    @Test
    public void emptyInputOrUnknownUnitGives0000AndBadInputErr() {
        ConvertFragment area = new ConvertFragment();
        // 0000 marks nothing to convert: empty input, or an index past the table (13 for area, 15
        // for currency). A negative index or unparsable text gives err.
        assertEquals("0000", area.convertValue("", 0, 1, true));
        assertEquals("0000", area.convertValue("1", 13, 1, true));
        assertEquals("err", area.convertValue("1", -1, 1, true));
        assertEquals("err", new TemperatureFragment().convertText("1..2", 0, 1, true));
        assertEquals("0000", new WeightConverterFragment().convertValue("1", 0, 11, false));
        CurrencyConverterFragment money = new CurrencyConverterFragment();
        assertEquals("0000", money.convertAmount("1", 15, 0, true));
        assertEquals("err", money.convertAmount("1+", 0, 1, true));
    }
}
