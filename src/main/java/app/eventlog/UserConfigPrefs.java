/*
 * Stores numeric config values as strings in one private preferences file. An empty string means
 * no value: loadConfigValue reads it as -1, and saveConfigValue writes it for any negative id.
 * isAlreadyConfigured checks a number against five button slots, and pageOf groups value ids into
 * pages of 100.
 */
package app.eventlog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.widget.Toast;

import com.obtabex.roadinventory.R;

import org.json.JSONArray;

public final class UserConfigPrefs {
    public static SparseArray<String> savedLabels = new SparseArray<>();
    public static SparseArray<String> savedValues = new SparseArray<>();
    public static String prefsName = "userConfigurables";
    public static JSONArray configJson = new JSONArray();

    public static boolean isAlreadyConfigured(Activity activity, int configNumber) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        String numberToCheck = String.valueOf(configNumber);
        // An unset slot reads as an empty string, which never equals the text of an int, so it
        // never counts as a match.
        String[] existingConfigs = new String[]{
                sharedPreferences.getString(activity.getResources().getString(R.string.prefs_btn_user_config1), ""),
                sharedPreferences.getString(activity.getResources().getString(R.string.prefs_btn_user_config2), ""),
                sharedPreferences.getString(activity.getResources().getString(R.string.prefs_btn_user_config3), ""),
                sharedPreferences.getString(activity.getResources().getString(R.string.prefs_btn_user_config4), ""),
                sharedPreferences.getString(activity.getResources().getString(R.string.prefs_btn_user_config5), "")
        };

        for (int i = 0; i < existingConfigs.length; i++) {
            if (numberToCheck.equals(existingConfigs[i])) {
                // The toast appears on the first match only, because the method returns right
                // after it.
                Toast.makeText(activity, activity.getString(R.string.btn_already_configured), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * For example, 99 gives page 0, 250 gives 2, and any negative id gives -1.
     */
    public static int pageOf(int valueId) {
        if (valueId < 0) {
            return -1;
        } else if (valueId < 100) {
            return 0;
        } else {
            return valueId / 100;
        }
    }

    public static int loadConfigValue(Activity activity, String prefKey) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        String storedValue = sharedPreferences.getString(prefKey, "");
        // A stored non-numeric string would make Integer.valueOf throw NumberFormatException.
        storedValue = storedValue.isEmpty() ? "-1" : storedValue;
        return Integer.valueOf(storedValue);
    }

    public static void saveConfigValue(Activity activity, String prefKey, int valueId) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saving -7 stores an empty string, so it reads back as -1, not -7.
        editor.putString(prefKey, valueId < 0 ? "" : String.valueOf(valueId));
        // commit writes synchronously, so a following load sees the value.
        editor.commit();
    }
}
