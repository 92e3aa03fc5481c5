/*
 * Holds calculator options and navigation state as public static fields, so every class in the
 * process reads and writes one shared copy. Each field starts at its initializer when the class
 * loads and is then changed in place, with no synchronization. TopMenuFragment writes convertMode,
 * pageIndex and programmerMode just before it starts an activity, which lets the screen that opens
 * read them. The accessor methods are plain getters and setters over these same fields.
 */
package app.calc;

public final class CalcSettings {
    /**
     * The ...IndexLeft and ...IndexRight fields form one pair per category, and a pair's two
     * values can start differently, for example length 0 and 6 or volume 0 and 11.
     */
    public static int timeIndexLeft;
    public static int moneyIndexLeft = 3;
    public static int themeMode = 11;
    public static int powerIndexRight = 1;
    public static int compileCount;
    public static int timeIndexRight = 3;
    public static int weightIndexRight = 4;
    public static int volumeIndexLeft;
    public static int autoHeight = 1;
    public static int moneyIndexRight;
    public static int scale = 2;
    public static int volumeIndexRight = 11;
    public static int lengthIndexLeft;
    /**
     * TopMenuFragment sets this to 1 for both the home button and the programmer button.
     */
    public static int pageIndex = 1;
    public static boolean soundOn = true;
    public static boolean isIndex = true;
    public static boolean deg;
    public static boolean autoUpdate = true;
    public static boolean x64 = true;
    public static boolean darkMode;
    public static boolean keepScreenOn;
    public static boolean showGrouping;
    public static boolean saveHistory = true;
    /**
     * Written directly by TopMenuFragment, true for top_menu_bit_Btn and false for home, and by
     * MainActivity's radix keys, as well as through setProgrammerMode.
     */
    public static boolean programmerMode;
    public static boolean scientificMode;
    public static boolean radianMode;
    /**
     * TopMenuFragment sets this before it starts ConvertActivity: 0 area, 1 speed, 2 temperature,
     * 3 length, 4 memory, 5 power, 6 volume, 7 money, 8 time, 9 weight, each set by the button of
     * that name.
     */
    public static int convertMode;
    public static int lengthIndexRight = 6;
    public static int colorIndex = 3;
    public static int layoutIndex = 7;
    public static int startIndex;
    public static int keyboardStyle = 6;
    public static int textSizeLevel = 5;
    public static int historyIndex;
    public static int cursorMode = 2;
    public static int memorySlot = 3;
    public static int selectedUnit;
    public static int stepSize = 1;
    public static boolean intervalEnabled;
    public static boolean inverseEnabled;
    public static boolean voiceEnabled;
    public static boolean vibratorEnabled;
    public static boolean longShortcutEnabled;
    public static boolean historySelected;
    public static boolean fromHistory;
    public static boolean showHint;
    public static boolean manualUpdate;
    public static int areaIndexLeft;
    public static int areaIndexRight;
    public static int speedIndexLeft;
    public static int speedIndexRight;
    public static int tempIndexLeft;
    public static int tempIndexRight;
    public static int memoryLeft;
    public static int memoryRight;
    public static int powerIndexLeft;
    public static int weightIndexLeft;

    /**
     * These getters return the raw fields. Other code also writes the fields directly, so a value
     * can change without any setter being called.
     */
    public static boolean isProgrammerMode() {
        return programmerMode;
    }

    public static boolean isAutoUpdate() {
        return autoUpdate;
    }

    public static boolean isX64() {
        return x64;
    }

    public static boolean isDeg() {
        return deg;
    }

    /**
     * Setters only assign the field. No listener is told, so a screen that is already open does
     * not see the change until it reads the field again.
     */
    public static void setProgrammerMode(boolean value) {
        programmerMode = value;
    }

    public static void setDeg(boolean value) {
        deg = value;
    }

    public static void setHistorySelected(boolean value) {
        historySelected = value;
    }

    public static void setAutoUpdate(boolean value) {
        autoUpdate = value;
    }

    public static void setSoundOn(boolean value) {
        soundOn = value;
    }
}
