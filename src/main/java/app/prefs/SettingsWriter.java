/*
 * Writes the calculator's global options from CalcSettings, the two passed values, and each
 * converter's left and right unit index into the private main_parameter SharedPreferences file in
 * one apply call. apply updates memory at once and writes to disk in the background, so
 * saveSettings returns without waiting. SettingsHolder supplies the single instance, since the
 * constructor is private.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.calc.CalcSettings;

public class SettingsWriter {
    // Bill Pugh
    public static class SettingsHolder {
        /**
         * The JVM initializes the holder class once, on first access, and does so thread-safely,
         * so the instance is created lazily without any locking here.
         */
        public static final SettingsWriter INSTANCE = new SettingsWriter();
    }
    private SettingsWriter() {
    }

    /**
     * Key names do not always follow the field names ("convertAreaIndexL" holds
     * CalcSettings.areaIndexLeft). MainActivity.onCreate reads each key back into the
     * same field.
     */
    public void saveSettings(Context context, int historyID, int pagerItem) {
        SharedPreferences.Editor editor = context.getSharedPreferences("main_parameter", Context.MODE_PRIVATE).edit();
        editor.putBoolean("deg", CalcSettings.deg);
        editor.putBoolean("x64", CalcSettings.x64);
        editor.putInt("autoHeight", CalcSettings.autoHeight);
        editor.putInt("themeMode", CalcSettings.themeMode);
        editor.putInt("historyID", historyID);
        editor.putInt("pager", pagerItem);
        // guideEnable is stored as true on every save, whatever any setting holds.
        editor.putBoolean("guideEnable", true);
        editor.putBoolean("intervalEnable", CalcSettings.intervalEnabled);
        editor.putBoolean("inverseEnable", CalcSettings.inverseEnabled);
        editor.putBoolean("longShortcutEnable", CalcSettings.longShortcutEnabled);
        // Unit converter
        editor.putInt("convertAreaIndexL", CalcSettings.areaIndexLeft);
        editor.putInt("convertAreaIndexR", CalcSettings.areaIndexRight);
        editor.putInt("convertSpeedIndexL", CalcSettings.speedIndexLeft);
        editor.putInt("convertSpeedIndexR", CalcSettings.speedIndexRight);
        editor.putInt("convertLengthIndexL", CalcSettings.lengthIndexLeft);
        editor.putInt("convertLengthIndexR", CalcSettings.lengthIndexRight);
        editor.putInt("convertTempIndexL", CalcSettings.tempIndexLeft);
        editor.putInt("convertTempIndexR", CalcSettings.tempIndexRight);
        editor.putInt("convertMemoryIndexL", CalcSettings.memoryLeft);
        editor.putInt("convertMemoryIndexR", CalcSettings.memoryRight);
        editor.putInt("convertPowerIndexL", CalcSettings.powerIndexLeft);
        editor.putInt("convertPowerIndexR", CalcSettings.powerIndexRight);
        editor.putInt("convertVolumeIndexL", CalcSettings.volumeIndexLeft);
        editor.putInt("convertVolumeIndexR", CalcSettings.volumeIndexRight);
        editor.putInt("convertMoneyIndexL", CalcSettings.moneyIndexLeft);
        editor.putInt("convertMoneyIndexR", CalcSettings.moneyIndexRight);
        editor.putInt("scale", CalcSettings.scale);
        editor.putBoolean("voice", CalcSettings.voiceEnabled);
        editor.putBoolean("vibrator", CalcSettings.vibratorEnabled);

        editor.apply();
    }
}
