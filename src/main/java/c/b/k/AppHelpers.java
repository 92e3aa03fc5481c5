/*
 * Stateless static utilities that the screens call for device settings, packaged assets, unit
 * scaling, record saving and clock text. Each takes everything it needs as arguments. The lookups
 * that can fail print the error and return null instead of throwing.
 */
package c.b.k;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.example.simplecalculate.DataBaseCalculate;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's own small helpers.
 */
public class AppHelpers {
    /** Whether the device language is Chinese. */
    public static boolean isChinese(Context context) {
        // Only the first locale in the user's list is checked, and only its language code, so
        // Chinese in any region counts.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("zh");
    }

    /** Whether every string is non-empty. */
    public static boolean allNotEmpty(String... strings) {
        for (String s : strings) {
            if (s == null || s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** A value from a properties file in assets, or null when it can't be read. */
    public static String getAssetProperty(Context context, String file, String key) {
        // try-with-resources closes the asset stream on every path. Any failure, such as a missing
        // file, is printed and turned into null, and a key absent from the file also gives null.
        try (InputStream in = context.getAssets().open(file)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The app's version name, or null when the package can't be found. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // applyDimension scales by the display density, and the int cast drops the fraction, so
        // 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Fills the record and saves it. */
    public static void saveRecord(DataBaseCalculate record, String expression, String display, String result, String time) {
        record.setCalculateExpression(expression);
        record.setCalculateDisplay(display);
        record.setCalculateResult(result);
        record.setCalculateTime(time);
        // save() runs only after all four fields are set, so the stored row always holds the whole
        // calculation.
        record.save();
    }

    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public static String currentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
