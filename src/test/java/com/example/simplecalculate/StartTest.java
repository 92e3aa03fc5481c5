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

/** The start (RunApp) with the README's clicks: 1 + 2 = shows 1+2= and 3, and the screen is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void startClicksOnePlusTwo() throws Exception {
        System.setProperty("clicks", "button041_1,button044_a,button042_2,button054_q");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new RunApp().run();
        } finally {
            System.setOut(out);
            System.clearProperty("clicks");
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.contains("textView1: 1+2=\n") && text.contains("textView2: 3\n"));
        assertTrue(new File("target/screenshots/run.png").length() > 1000);
    }
}
