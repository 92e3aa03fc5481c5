package app.calc;

/**
 * Process-wide mutable state in static fields. Values return to these initializers whenever the
 * process starts again, and no field is volatile or synchronized.
 */
public final class CalcSettings {
    public static int accuracy;
    public static int angleMode = 3;
    public static int baseMode = 11;
    public static int mainIndex = 1;
    public static int compileCount;
    public static int roundingMode = 3;
    public static int inputMode = 4;
    public static int decimalPlaces;
    public static int subMode = 1;
    public static int lastResult;
    public static int displayDigits = 2;
    public static int precision = 11;
    public static int themeIndex;
    public static int pageIndex = 1;
    public static boolean soundOn = true;
    public static boolean isIndex = true;
    public static boolean enabled;
    public static boolean autoUpdate = true;
    public static boolean vibrateOn = true;
    public static boolean darkMode;
    public static boolean keepScreenOn;
    public static boolean showGrouping;
    public static boolean saveHistory = true;
    /**
     * Written directly by TopMenuFragment, true for top_menu_bit_Btn and false for home, and by
     * MainActivity's radix keys, as well as through setLocked.
     */
    public static boolean locked;
    public static boolean scientificMode;
    public static boolean radianMode;
    /**
     * Set by TopMenuFragment just before each ConvertActivity intent is built; the value mapping
     * is listed there.
     */
    public static int convertMode;
    public static int fontIndex = 6;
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
    public static int priority;
    public static int unitGroup;
    public static int unitSet;
    public static int flagS;
    public static int flagV;
    public static int digitGroup;
    public static int memoryLeft;
    public static int memoryRight;
    public static int startMode;
    public static int weightIndexLeft;

    /**
     * Only some fields have accessors, and the rest are read and written directly.
     */
    public static boolean isLocked() {
        return locked;
    }

    public static boolean isAutoUpdate() {
        return autoUpdate;
    }

    public static boolean isVibrateOn() {
        return vibrateOn;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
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
