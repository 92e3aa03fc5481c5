/*
 * Drives RunApp with a comma-separated list of view ids passed in the clicks system property,
 * capturing everything it prints to System.out as UTF-8. Each test then looks for printed lines of
 * the form "id: text". Native graphics and a fixed 360 by 640 dp xhdpi screen give the run real
 * pixels for the screenshot it writes.
 */
package com.example.simplecalculate;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start (RunApp): the README's clicks, a history row tapped through its row, units picked on the wheels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /** Runs the start on MainActivity with these clicks and returns what it printed. */
    private static String run(String clicks) throws Exception {
        System.setProperty("clicks", clicks);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on and the encoding is pinned to UTF-8 so that the Chinese unit names and
        // the × sign survive the round trip through the byte buffer.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new RunApp().run();
        } finally {
            // Both the original stream and the property are restored even when the run throws, so
            // a failure cannot swallow later tests' output or leak clicks into them.
            System.setOut(out);
            System.clearProperty("clicks");
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void startClicksOnePlusTwo() throws Exception {
        String text = run("button041_1,button044_a,button042_2,button054_q");
        // Each expected value ends in a line break, so "3" must be the whole printed value and not
        // the start of a longer number. The full output is the failure message.
        assertTrue(text, text.contains("textView1: 1+2=\n") && text.contains("textView2: 3\n"));
        // A file above 1000 bytes shows that the run wrote a rendered image rather than an empty
        // or stub file.
        assertTrue(new File("target/screenshots/run.png").length() > 1000);
    }

    @Test
    public void tapOnAHistoryRowsTextLoadsItOnTheOpenMainScreen() throws Exception {
        String text = run("button041_1,button044_a,button042_2,button054_q,button043_3,button024_m,button031_4,button054_q,"
                + "button_history,history_textView");
        assertTrue(text, text.contains("back to com.example.simplecalculate.MainActivity\n")
                && text.contains("textView1: 3×4\n") && text.contains("textView2: 12\n"));
    }

    @Test
    public void unitsTurnedOnTheWheelsShowWhenTheConverterResumes() throws Exception {
        String text = run("button_area,button_area_1,button_area_2,convert_area_left,wheelview1^2,wheelview2^-1,button_ok_data");
        assertTrue(text, text.contains("convert_area_left: 平方英里 mi²\n") && text.contains("convert_area_right: 平方分米 dm²\n")
                && text.contains("text_area_right: 3,107,985,732\n"));
    }
}
