package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.calc.CalcSettings;

/**
 * Singleton reached through SettingsHolder.INSTANCE. It writes the CalcSettings fields and the
 * pager state to the "main_parameter" preferences file.
 */
public class SettingsWriter {
    // Bill Pugh
    public static class SettingsHolder {
        /**
         * Built when SettingsHolder is first touched. Class initialisation runs once, even across
         * threads, so only one writer ever exists.
         */
        public static final SettingsWriter INSTANCE = new SettingsWriter();
    }
    private SettingsWriter() {
    }

    /**
     * Key names do not follow the field names ("deg" holds CalcSettings.enabled,
     * "convertAreaIndexL" holds priority). MainActivity.onCreate reads each key back into the
     * same field.
     */
    public void saveSettings(Context context, int historyID, int pagerItem) {
        SharedPreferences.Editor editor = context.getSharedPreferences("main_parameter", Context.MODE_PRIVATE).edit();
        editor.putBoolean("deg", CalcSettings.enabled);
        editor.putBoolean("x64", CalcSettings.vibrateOn);
        editor.putInt("autoHeight", CalcSettings.subMode);
        editor.putInt("themeMode", CalcSettings.baseMode);
        editor.putInt("historyID", historyID);
        editor.putInt("pager", pagerItem);
        // Always stored as true, whatever the current state is.
        editor.putBoolean("guideEnable", true);
        editor.putBoolean("intervalEnable", CalcSettings.intervalEnabled);
        editor.putBoolean("inverseEnable", CalcSettings.inverseEnabled);
        editor.putBoolean("longShortcutEnable", CalcSettings.longShortcutEnabled);
        // Unit converter
        editor.putInt("convertAreaIndexL", CalcSettings.priority);
        editor.putInt("convertAreaIndexR", CalcSettings.unitGroup);
        editor.putInt("convertSpeedIndexL", CalcSettings.unitSet);
        editor.putInt("convertSpeedIndexR", CalcSettings.flagS);
        editor.putInt("convertLengthIndexL", CalcSettings.themeIndex);
        editor.putInt("convertLengthIndexR", CalcSettings.fontIndex);
        editor.putInt("convertTempIndexL", CalcSettings.flagV);
        editor.putInt("convertTempIndexR", CalcSettings.digitGroup);
        editor.putInt("convertMemoryIndexL", CalcSettings.memoryLeft);
        editor.putInt("convertMemoryIndexR", CalcSettings.memoryRight);
        editor.putInt("convertPowerIndexL", CalcSettings.startMode);
        editor.putInt("convertPowerIndexR", CalcSettings.mainIndex);
        editor.putInt("convertVolumeIndexL", CalcSettings.decimalPlaces);
        editor.putInt("convertVolumeIndexR", CalcSettings.precision);
        editor.putInt("convertMoneyIndexL", CalcSettings.angleMode);
        editor.putInt("convertMoneyIndexR", CalcSettings.lastResult);
        editor.putInt("scale", CalcSettings.displayDigits);
        editor.putBoolean("voice", CalcSettings.voiceEnabled);
        editor.putBoolean("vibrator", CalcSettings.vibratorEnabled);

        // apply() updates the in-memory copy at once and writes to disk in the background. It
        // reports no write failure.
        editor.apply();
    }
}
