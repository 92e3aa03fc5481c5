/*
 * Loads five string values from an encrypted SharedPreferences file into a shared map and writes
 * them back. loadValues must run first. It builds an AES-256-GCM master key, opens the file, and
 * fills map with each stored value, or with a default from app.properties, a string resource, the
 * app label or the version name. It returns that same map instance. saveValues writes the five
 * keys through prefs, which only loadValues assigns.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import c.b.k.AppHelpers;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.example.calculate.R;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    public SharedPreferences prefs;
    public Map<String, String> map = new HashMap<>();

    private ConfigStore() {
    }

    public Map<String, String> loadValues(Context context) {
        try {
            MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS);
            masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);

            prefs = EncryptedSharedPreferences.create(context,
                    "Preference_server",
                    masterKeyBuilder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            map.put("ID0", prefs.getString("ID0", AppHelpers.getAssetProperty(context, "app.properties", "parameter1")));
            map.put("ID1", prefs.getString("ID1", AppHelpers.getAssetProperty(context, "app.properties", "parameter2")));
            map.put("log", prefs.getString("log", context.getResources().getString(R.string.updateTip)));

            PackageManager packageManager = context.getPackageManager();
            String applicationName = null;
            try {
                // If the package lookup fails, applicationName stays null, and null becomes the
                // default for name.
                int stringId = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
                applicationName = context.getResources().getString(stringId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            map.put("name", prefs.getString("name", applicationName));
            map.put("version", prefs.getString("version", AppHelpers.getVersionName(context)));

            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the prefs opened by the last successful loadValues, and apply writes to disk in the
     * background. A key missing from map is written as null, which removes it from the file.
     */
    public void saveValues(Map<String, String> map) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ID0", map.get("ID0"));
        editor.putString("ID1", map.get("ID1"));
        editor.putString("log", map.get("log"));
        editor.putString("name", map.get("name"));
        editor.putString("version", map.get("version"));
        editor.apply();
    }

    public static class ConfigHolder {
        /**
         * The private constructor makes this the only instance, and it is created when
         * ConfigHolder is first accessed.
         */
        public static final ConfigStore INSTANCE = new ConfigStore();
    }
}
